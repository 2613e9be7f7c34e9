/*
 * Reads one format's section of a Fyber config. The parent takes the player configs, and this
 * class parses the section's "wv" object with Gson into webViewDetails, which getMdConfig returns.
 * The one-argument form reads "interstitial", and subclasses pass their own section name.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Fyber interstitial config: the depths of the ad's web view ("wv"), read from the "interstitial"
 * section, beside the player configs.
 */
public class FyberAdapter2 extends PlayerConfigHolder {

    public final Gson gson = new GsonBuilder().create();
    public RefGenericConfigAdNetworksDetails webViewDetails;

    public FyberAdapter2(JSONObject config) {
        this(config, "interstitial");
    }

    /**
     * A null config, a missing section or a missing "wv" entry gives empty details.
     */
    public FyberAdapter2(JSONObject config, String adFormat) {
        super(config, adFormat);
        JSONObject formatJson = config != null ? config.optJSONObject(adFormat) : null;
        JSONObject wv = formatJson != null ? formatJson.optJSONObject("wv") : null;
        // The object is parsed again from its text, and a value of a type Gson cannot map makes
        // the constructor throw.
        webViewDetails = wv == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public RefGenericConfigAdNetworksDetails getMdConfig() {
        return webViewDetails;
    }
}
