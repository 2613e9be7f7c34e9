/*
 * Reuses PangleInterstitialConfig with the "rewarded" section, so the "wv" entry and parseDetails
 * read from that section. The two adapter entries are parsed right after.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Pangle rewarded config: the web view lookup of the interstitial config, read from the "rewarded"
 * section, plus the depths of the Pangle ad inside the Google ("g_obj") and MAX ("m_obj") adapters.
 */
public class PangleRewardedConfig extends PangleInterstitialConfig {

    public final RefGenericConfigAdNetworksDetails googleObject;
    public final RefGenericConfigAdNetworksDetails maxObject;

    public PangleRewardedConfig(JSONObject config) {
        super(config, "rewarded");
        // Both entries come from the rewarded section; a missing one gives an empty details
        // object, not null.
        googleObject = parseDetails("g_obj");
        maxObject = parseDetails("m_obj");
    }

    public RefGenericConfigAdNetworksDetails getGoogleObject() {
        return googleObject;
    }

    public RefGenericConfigAdNetworksDetails getMaxObject() {
        return maxObject;
    }
}
