/*
 * Returns the JSONObject already carried by an AdDataHolder and ignores the ad object itself;
 * toJson always returns null.
 */
package p.haeg.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdExtractor implements AdJsonConverter {

    @Override
    public JSONObject toJson(Object sdkAdObject) throws JSONException {
        return null;
    }

    @Override
    public JSONObject extractJson(Object sdkAdObject, AdDataHolder adData2) {
        if (adData2 != null && adData2.getData() instanceof JSONObject) {
            return (JSONObject) adData2.getData();
        }
        return null;
    }


}
