/*
 * The constructor selects the ad format's object from the root and decodes four sections from it
 * through Gson, two into generic location details and two into string lookup details. All four
 * fields are final and public and are written exactly once during construction. The getters only
 * hand them back.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Base of the Chartboost full-screen configs: parses the "obj", "wv", "data" and "lp" sections of
 * one format section at construction. A missing section gives an empty details object, so the
 * getters never return null.
 */
public abstract class RewardedConfigBase extends PlayerConfigHolder {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject json = new JSONObject();

    public final RefGenericConfigAdNetworksDetails genericConfig;
    public final RefGenericConfigAdNetworksDetails jsonDetails;
    public final RefStringConfigAdNetworksDetails adMarkupConfig;
    public final RefStringConfigAdNetworksDetails landingPageConfig;

    public RewardedConfigBase(JSONObject obj, String adFormat) {
        super(obj, adFormat);
        // Example: with adFormat "rewarded" and a root of {"rewarded": {"lp": {...}}}, json
        // becomes that inner object. Only landingPageConfig is then decoded, and the other three
        // get fresh empty details.
        if (obj != null && obj.optJSONObject(adFormat) != null) {
            json = obj.optJSONObject(adFormat);
        }
        // json must be settled above before these four reads, since parse looks only at it.
        genericConfig = parse("obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        jsonDetails = parse("wv", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        adMarkupConfig = parse("data", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        landingPageConfig = parse("lp", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
    }

    /**
     * Where the Chartboost ad object sits inside the mediator's ad.
     */
    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    /**
     * Where the ad's WebView sits, with one depth for JSON ads and one for VAST ads.
     */
    public RefGenericConfigAdNetworksDetails getJsonDetails() {
        return jsonDetails;
    }

    /**
     * Key and depth of the map that holds the ad markup and its fields.
     */
    public RefStringConfigAdNetworksDetails getAdMarkupConfig() {
        return adMarkupConfig;
    }

    /**
     * Expression and depth of the landing page link.
     */
    public RefStringConfigAdNetworksDetails getLandingPageConfig() {
        return landingPageConfig;
    }

    /**
     * Returns the fallback when key is missing or holds a non-object; otherwise Gson decodes the
     * section's text into a new instance of type.
     */
    private <T> T parse(String key, Class<T> type, T fallback) {
        JSONObject section = json.optJSONObject(key);
        return section == null ? fallback : gson.fromJson(section.toString(), type);
    }
}
