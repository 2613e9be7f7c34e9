/*
 * Reads the GAM interstitial config. The base is set up with the GAM cid id, and json is then
 * replaced by the model's "interstitial" object when it has one. loadAll runs the base loading
 * first, then parses "tag" into the inherited jsonConfig field and "obj" into objConfig. A missing
 * key in either case yields a default instance.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamInterstitialConfig extends AdConfigBase {

    public RefGenericConfigAdNetworksDetails objConfig;

    public GamInterstitialConfig(JSONObject statsModel) {
        super(ReflectionId.GAM_INTERSTITIAL_CID, null, null);
        // A null model, or one without an "interstitial" object, keeps the base json.
        if (statsModel != null && statsModel.optJSONObject("interstitial") != null) {
            json = statsModel.optJSONObject("interstitial");
        }
        loadAll();
    }

    @Override
    public void loadAll() {
        // The base loading runs first, so the tag parse below writes jsonConfig after it.
        super.loadAll();
        parseTagConfig();
        parseObjConfig();
    }

    public RefGenericConfigAdNetworksDetails getObjConfig() {
        return objConfig;
    }

    public final void parseObjConfig() {
        JSONObject jsonConfig = json.optJSONObject("obj");
        if (jsonConfig == null) {
            objConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        objConfig = gson.fromJson(jsonConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * The local jsonConfig shadows the inherited field of the same name, which is why the
     * assignments use this.
     */
    public final void parseTagConfig() {
        JSONObject jsonConfig = json.optJSONObject("tag");
        if (jsonConfig == null) {
            this.jsonConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        this.jsonConfig = gson.fromJson(jsonConfig.toString(), RefJsonConfigAdNetworksDetails.class);
    }

}
