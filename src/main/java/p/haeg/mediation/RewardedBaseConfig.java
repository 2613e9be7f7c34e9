/*
 * Everything happens in the constructor: it picks the ad format's object out of the given root,
 * then decodes two of its sections through the shared Gson instance into their own fields. The
 * fields are public and not final, so callers can replace them after construction.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Base of the Yandex configs: parses the "obj" and "wv" sections of one format section at
 * construction. A missing section gives an empty details object, so the getters never return null.
 */
public abstract class RewardedBaseConfig extends PlayerConfigHolder {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject json = new JSONObject();

    public RefGenericConfigAdNetworksDetails config;
    public RefGenericConfigAdNetworksDetails details;

    public RewardedBaseConfig(JSONObject obj, String adFormat) {
        super(obj, adFormat);
        // Field initializers run once super(...) returns, so json is already the empty object
        // here. A null root, or a format key that is missing or holds no object, keeps it that
        // way, and both sections then fall back.
        if (obj != null && obj.optJSONObject(adFormat) != null) {
            json = obj.optJSONObject(adFormat);
        }
        config = parse("obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        details = parse("wv", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
    }

    /**
     * Where the Yandex ad object sits inside the mediator's ad.
     */
    public RefGenericConfigAdNetworksDetails getConfig() {
        return config;
    }

    /**
     * Where the ad's WebView sits inside the ad object.
     */
    public RefGenericConfigAdNetworksDetails getDetails() {
        return details;
    }

    /**
     * Returns the given fallback as is when key is absent or holds no object; otherwise Gson
     * decodes the section's text into a new instance of type.
     */
    private <T> T parse(String key, Class<T> type, T fallback) {
        JSONObject section = json.optJSONObject(key);
        return section == null ? fallback : gson.fromJson(section.toString(), type);
    }
}
