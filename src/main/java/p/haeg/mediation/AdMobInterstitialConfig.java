/*
 * Re-targets json at the "interstitial" object and runs loadAll. loadAll does the base parsing,
 * then fills jsonConfig from "tag", networkDetails from "obj" and levelPlayObject from "lp_obj".
 * The two generic sections share parseDetails. Each absent or non-object section becomes a new
 * empty details object, so none of the three fields is null after loadAll.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * AdMob interstitial config: the base sections of the "interstitial" part (creative ids, WebView
 * depth), the lookup of the ad response JSON ("tag"), the depth of the InterstitialAd inside a
 * mediator's ad ("obj") and the depth of the AdMob adapter inside a LevelPlay ad ("lp_obj").
 */
public class AdMobInterstitialConfig extends AdConfigBase {

    public RefGenericConfigAdNetworksDetails networkDetails;
    public RefGenericConfigAdNetworksDetails levelPlayObject;

    public AdMobInterstitialConfig(JSONObject configFile) {
        super(ReflectionId.ADMOB_INTERSTITIAL_CID, configFile, "interstitial");
        // Without an "interstitial" section json keeps the empty object set by the base class.
        if (configFile != null && configFile.optJSONObject("interstitial") != null) {
            json = configFile.optJSONObject("interstitial");
        }
        loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        JSONObject tag = json.optJSONObject("tag");
        // Parsed inline with the JSON details type; jsonConfig is inherited and is written after
        // super.loadAll(), so this value is the one kept.
        jsonConfig = tag == null ? new RefJsonConfigAdNetworksDetails()
                : gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails.class);
        networkDetails = parseDetails("obj");
        levelPlayObject = parseDetails("lp_obj");
    }

    public RefGenericConfigAdNetworksDetails getNetworkDetails() {
        return networkDetails;
    }

    public RefGenericConfigAdNetworksDetails getLevelPlayObject() {
        return levelPlayObject;
    }

    /**
     * A missing section gives an empty details object, never null.
     */
    private RefGenericConfigAdNetworksDetails parseDetails(String key) {
        JSONObject section = json.optJSONObject(key);
        if (section == null) {
            return new RefGenericConfigAdNetworksDetails();
        }
        return gson.fromJson(section.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
