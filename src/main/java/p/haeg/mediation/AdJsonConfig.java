/*
 * Picks the section named by adFormat, falling back to an empty JSONObject when the file or
 * section is absent, then parses its three sub-sections with Gson, once, in the constructor. The
 * parses must come after json is chosen, since parseDetails reads that field. The getters return
 * the public fields as they were last assigned.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Reflection depths of one format section of a bidder's config: the WebView ("wv"), the
 * interstitial dialog or video ("dlg") and the SDK objects inside the ad unit ("obj"). A missing
 * section gives an empty details object.
 */
public class AdJsonConfig {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject json = new JSONObject();
    public RefGenericConfigAdNetworksDetails webViewDetails;
    public RefGenericConfigAdNetworksDetails interstitialDetails;
    public RefGenericConfigAdNetworksDetails adNetworkDetails;

    public AdJsonConfig(JSONObject configFile, String adFormat) {
        // optJSONObject gives null both for a missing key and for a value that is not an object,
        // so a string or array under adFormat also leaves json empty.
        if (configFile != null && configFile.optJSONObject(adFormat) != null) {
            json = configFile.optJSONObject(adFormat);
        }
        webViewDetails = parseDetails("wv");
        interstitialDetails = parseDetails("dlg");
        adNetworkDetails = parseDetails("obj");
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    public RefGenericConfigAdNetworksDetails getInterstitialDetails() {
        return interstitialDetails;
    }

    public RefGenericConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    private RefGenericConfigAdNetworksDetails parseDetails(String key) {
        JSONObject section = json.optJSONObject(key);
        if (section == null) {
            return new RefGenericConfigAdNetworksDetails();
        }
        // Goes through the section's text because Gson parses a string, not an org.json object.
        return gson.fromJson(section.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
