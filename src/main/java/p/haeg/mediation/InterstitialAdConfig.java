/*
 * Reads the "interstitial" section of an ad network config JSON. After the base configs load, it
 * parses the "adap" object into adapter details with Gson.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialAdConfig extends AdNetworkConfigs {
    public RefStringConfigAdNetworksDetails adapterDetails;

    public InterstitialAdConfig(JSONObject rawConfig) {
        super(rawConfig, "interstitial");
    }

    @Override
    public void loadConfigs() {
        super.loadConfigs();
        loadAdapterDetails();
    }

    public final void loadAdapterDetails() {
        JSONObject adp = configJson.optJSONObject("adap");
        // When "adap" is missing, an empty details object is used, so getAdapterDetails does not
        // return null once loadConfigs has run.
        if (adp == null) {
            adapterDetails = new RefStringConfigAdNetworksDetails();
        } else {
            adapterDetails = gson.fromJson(adp.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public RefStringConfigAdNetworksDetails getAdapterDetails() {
        return adapterDetails;
    }
}
