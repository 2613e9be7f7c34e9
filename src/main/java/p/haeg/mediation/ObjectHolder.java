/*
 * Extracts the data of an AppLovin full-screen ad by reflection. setRef resolves the
 * AppLovinAdBase object and then its JSON. Every reader (type, VAST content, creative id) works
 * from those two cached fields until clearData drops them. The reflection ids come from refIds,
 * the depths from config's dataConfig, and the placement id is passed in as it is.
 */
package p.haeg.mediation;

import com.applovin.impl.sdk.AppLovinAdBase;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one AppLovin full-screen ad: the ad object (the loaded ad, or found in it) and its JSON,
 * both looked up with the format's reflection ids and the depths of the network's "data" config. The
 * JSON tells which creative the ad plays (VAST video, MRAID or other web markup).
 */
public class ObjectHolder extends AdDataExtractor<JSONObject> {

    public final AdNetworkConfigs config;
    public final AdSdk mediationSdk;
    public final AdFormat adFormat;
    public final ApplovinFullScreenRefIds refIds;
    /** The ad's id at AppLovin (zone or placement id, from the mediator's extras). */
    public final String adId;
    /**
     * Starts as an empty reference, so clearData works even before setRef has run.
     */
    public WeakReference<Object> ref = new WeakReference<>(null);
    /**
     * The resolved AppLovinAdBase, or null while setRef has not found one.
     */
    public Object value;
    /**
     * The ad's JSON, or null when no ad object or no JSON was found.
     */
    public JSONObject data;

    public ObjectHolder(AdNetworkConfigs config, AdSdk mediationSdk, AdFormat adFormat, ApplovinFullScreenRefIds refIds, String adId) {
        this.config = config;
        this.mediationSdk = mediationSdk;
        this.adFormat = adFormat;
        this.refIds = refIds;
        this.adId = adId;
    }

    /**
     * Holds the loaded ad weakly and looks its ad object and JSON up at once.
     */
    public void setRef(WeakReference<Object> ref) {
        this.ref = ref;
        // Skipped when AppLovin is not on the classpath, as the lookup needs AppLovinAdBase.
        if (!AdUtils.isClassAvailable("com.applovin.impl.sdk.AppLovinAdBase")) {
            return;
        }
        // A network's own ad (direct mediation) is the ad object itself; a mediator's holds it.
        value = ref.get() instanceof AppLovinAdBase ? ref.get()
                : ReflectionUtils3.resolve(refIds.getObj(), AppLovinAdBase.class, ref.get(), getMd());
        // The JSON is searched for only once an ad object is found. Without a config, the JSON
        // depth passed is null.
        data = value == null ? null : ReflectionUtils3.resolve(refIds.getJson(), JSONObject.class, value, config != null ? config.dataConfig.getJsonMD() : null);
    }

    /**
     * This depth is used both for the ad object and for the creative id. It is 0 when there is no
     * config.
     */
    private int getMd() {
        return config != null ? config.dataConfig.getActualMd(mediationSdk, adFormat) : 0;
    }

    public Object getValue() {
        return value;
    }

    public boolean isVideo() {
        // This is a text search of the serialized JSON, so "<VAST" in any nested value counts. It
        // takes precedence over mraid.js in getAdFormatType.
        return data != null && data.toString().contains("<VAST");
    }

    public boolean isMraid() {
        return data != null && data.toString().contains("mraid.js");
    }

    /**
     * The first string in the ad's JSON that holds a VAST document, or null.
     */
    public String getVastContent() {
        return findVast(data);
    }

    /**
     * Depth-first search. A string matches if it holds "<VAST"; objects are walked in their key
     * iteration order and arrays by index. The first match ends the search, and numbers, booleans
     * and null give null. Example: {"a":1,"b":["x","<VAST>…"]} returns the second array element.
     */
    private static String findVast(Object node) {
        if (node instanceof String) {
            return ((String) node).contains("<VAST") ? (String) node : null;
        }
        if (node instanceof JSONObject) {
            for (java.util.Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
                String vast = findVast(((JSONObject) node).opt(keys.next()));
                if (vast != null) {
                    return vast;
                }
            }
        }
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                String vast = findVast(((JSONArray) node).opt(i));
                if (vast != null) {
                    return vast;
                }
            }
        }
        return null;
    }

    @Override
    public AdDataType getAdFormatType() {
        // VAST is checked before MRAID, so a video JSON that also loads mraid.js counts as VAST.
        // Any other JSON, and also a null data, is reported as JSON.
        return isVideo() ? AdDataType.VAST : isMraid() ? AdDataType.MRAID : AdDataType.JSON;
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    @Override
    public String getCreativeId() {
        // Without a creative-id reflection id for the format any string would match, so none is
        // read.
        if (value == null || refIds.getCreativeId() == ReflectionId.UNCACHEABLE) {
            return "";
        }
        // A failed or non-string lookup gives an empty string, never null.
        String creativeId = ReflectionUtils3.resolve(refIds.getCreativeId(), String.class, value, getMd());
        return creativeId == null ? "" : creativeId;
    }

    @Override
    public String getPlacementId() {
        return adId;
    }

    @Override
    public void clearData() {
        // Clears the referent of the WeakReference given to setRef, so every holder of that same
        // reference object then gets null from it.
        ref.clear();
        value = null;
        data = null;
    }
}
