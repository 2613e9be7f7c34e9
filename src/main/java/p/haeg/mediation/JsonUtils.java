/*
 * Helpers that flatten JSON: into a single-level object with repeated values dropped and clashing
 * keys renamed, into a list of every string value, or into a URL query string, plus Gson-based
 * conversion of an object into a JSONObject. Nested objects and arrays are walked recursively,
 * with arrays first turned into objects keyed by their indices. Failures are swallowed and yield
 * whatever was built so far, or null for the Gson conversion.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class JsonUtils {

    /**
     * Non-string values are ignored; each ad XML parsed from the string gets its own vast_xml key
     * with a random suffix, and on a parse or JSON error the entries already added stay.
     */
    public static void addVastXml(Object value, JSONObject target) {
        try {
            if (value instanceof String) {
                for (String vastXml : VastXmlParser.parseAdXmls((String) value)) {
                    target.put(appendRandomSuffix("vast_xml"), vastXml);
                }
            }
        } catch (XmlPullParserException e) {
            // unparsable VAST is skipped
        } catch (IOException e) {
            // unparsable VAST is skipped
        } catch (JSONException e) {
            // unparsable VAST is skipped
        }
    }

    public static JSONObject copyUnique(JSONObject source) {
        JSONObject target = new JSONObject();

        try {
            return mergeUnique(source, target, new HashSet<>());
        } catch (JSONException e) {
            return target;
        }
    }

    /**
     * Nested objects and arrays add no key of their own; their leaf values land directly in
     * target, so outer key names are lost.
     */
    public static JSONObject mergeUnique(JSONObject source, JSONObject target, Set<Object> seenValues) throws JSONException {
        Iterator<String> keys = source.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);
            String targetKey;
            if (value instanceof JSONObject) {
                mergeUnique((JSONObject) value, target, seenValues);
            } else if (value instanceof JSONArray) {
                JSONArray array = source.getJSONArray(key);
                if(array.length() > 0) {
                    // An array becomes an object keyed by index names, so ["a","b"] is merged as
                    // {"0":"a","1":"b"}.
                    mergeUnique(array.toJSONObject(toJsonIntArray(array.length())), target, seenValues);
                }
            } else if (!seenValues.contains(value)) {
                seenValues.add(value);
                targetKey = key;
                // A key already in target is renamed rather than overwritten, e.g. id becomes
                // id_4821.
                if (target.has(key)) {
                    targetKey = appendRandomSuffix(key);
                }

                // A string under vast_xml, in any letter case, is expanded by addVastXml instead
                // of being stored as is.
                if ((value instanceof String) && key.equalsIgnoreCase("vast_xml")) {
                    addVastXml(value, target);
                } else {
                    target.put(targetKey, value);
                }
            }
        }

        seenValues.clear();
        return target;
    }

    public static String appendRandomSuffix(String key){
        return key + "_" + (new Random()).nextInt(100000);
    }

    public static String buildQueryParam(String key, String value, String prefix) throws JSONException, UnsupportedEncodingException {
        // URLEncoder writes spaces as + and a literal plus as %2B, so replacing + only turns
        // spaces into %20: value a b+c gives a%20b%2Bc. The key is not encoded.
        return prefix + key + "=" + URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    public static List<String> flattenValues(JSONObject jsonObject) {
        List<String> result = new ArrayList<>();
        try {
            return flattenValues(jsonObject, result);
        } catch (JSONException e) {
            return result;
        }
    }

    /**
     * Collects only string values, depth first; numbers, booleans and nulls are skipped, and
     * arrays go through the same index-keyed conversion as mergeUnique.
     */
    public static List<String> flattenValues(JSONObject source, List<String> values) throws JSONException {
        Iterator<String> keys = source.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);
            if (value instanceof String) {
                values.add((String) value);
            } else if (value instanceof JSONObject) {
                flattenValues((JSONObject) value, values);
            } else if (value instanceof JSONArray) {
                JSONArray array = source.getJSONArray(key);
                if (array.length() > 0) {
                    flattenValues(array.toJSONObject(toJsonIntArray(array.length())), values);
                }
            }
        }

        return values;
    }

    public static JSONArray toJsonIntArray(int count) {
        JSONArray array = new JSONArray();

        for (int index = 0; index < count; ++index) {
            array.put(index);
        }

        return array;
    }

    public static JSONObject toJsonObject(Object obj, ExclusionStrategy exclusionStrategy) {
        Gson gson = new GsonBuilder()
                .addSerializationExclusionStrategy(exclusionStrategy)
                .addDeserializationExclusionStrategy(exclusionStrategy)
                .create();
        try {
            String jsonObject = gson.toJson(obj);
            // Output that is not a JSON object, such as the text Gson writes for null or for an
            // array, makes the JSONObject constructor throw, and the method returns null after
            // logging.
            if (!TextUtils.isEmpty(jsonObject)) {
                return new JSONObject(jsonObject);
            }
        } catch (JSONException | JsonIOException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    public static String toQueryString(JSONObject jsonObject) throws JSONException, UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        // An empty object gives an empty string; otherwise the first pair has no prefix and each
        // later pair is joined with &, so {"a":"1","b":"x y"} gives a=1&b=x%20y.
        if(jsonObject.length() == 0) return "";
        JSONArray names = jsonObject.names();
        String key = names.getString(0);
        builder.append(buildQueryParam(key, jsonObject.getString(key), ""));
        if(jsonObject.length() == 1) return builder.toString();
        for(int i = 1; i < jsonObject.names().length(); i++){
            String nextKey = names.getString(i);
            builder.append(buildQueryParam(nextKey, jsonObject.getString(nextKey), "&"));
        }
        return builder.toString();
    }
}
