/*
 * Reads the IronSource interstitial config. The base is set up with the IronSource cid id, json is
 * then taken from the model's "interstitial" object, and loadAll adds the "raw" entry after the
 * base loading. A missing "raw" gives a default instance instead of null.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceInterstitialConfig extends AdConfigBase {

    public RefStringConfigAdNetworksDetails rawConfig;

    public IronSourceInterstitialConfig(JSONObject statsModel) {
        super(ReflectionId.IRONSOURCE_INTERSTITIAL_CID, null, null);
        // A null model, or one without "interstitial", keeps the base json.
        if (statsModel != null && statsModel.optJSONObject("interstitial") != null) {
            json = statsModel.optJSONObject("interstitial");
        }
        loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        // The base parses run before "raw". The raw parse reads the same json.
        parseRawConfig();
    }

    public RefStringConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public final void parseRawConfig() {
        JSONObject jsonConfig = json.optJSONObject("raw");
        if (jsonConfig == null) {
            rawConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        // Gson reads JSON text, so the section is serialized first. Malformed content throws from
        // here.
        rawConfig = gson.fromJson(jsonConfig.toString(), RefStringConfigAdNetworksDetails.class);
    }

}
