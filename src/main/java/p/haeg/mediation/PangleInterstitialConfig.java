/*
 * Parses the Pangle config for one full-screen format. The constructor puts the format's section
 * into json and maps its "wv" entry with Gson. parseDetails lets subclasses map other entries of
 * the same section.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Pangle interstitial config: the "interstitial" section's web view lookup ("wv"), whose JSON
 * depth finds the ad's web view in the full screen activity.
 */
public class PangleInterstitialConfig extends PlayerConfigHolder {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject json = new JSONObject();
    public RefGenericConfigAdNetworksDetails details;

    public PangleInterstitialConfig(JSONObject config) {
        this(config, "interstitial");
    }

    /**
     * A null config or a missing section leaves json empty, so every lookup gets an empty default.
     */
    public PangleInterstitialConfig(JSONObject config, String adFormat) {
        super(config, adFormat);
        if (config != null && config.optJSONObject(adFormat) != null) {
            json = config.optJSONObject(adFormat);
        }
        // This must run after json is set, because parseDetails reads json. A subclass that calls
        // parseDetails in its own constructor therefore reads the same section.
        details = parseDetails("wv");
    }

    public RefGenericConfigAdNetworksDetails getDetails() {
        return details;
    }

    public final RefGenericConfigAdNetworksDetails parseDetails(String key) {
        JSONObject section = json.optJSONObject(key);
        // A missing or non-object entry gives an empty details object, so callers never receive
        // null.
        if (section == null) {
            return new RefGenericConfigAdNetworksDetails();
        }
        return gson.fromJson(section.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
