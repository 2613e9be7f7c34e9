/*
 * Holds the rewarded-ad config. The superclass is given the "rewarded" key, and this class keeps
 * its own copy of that section in rewardedJson. From it, "data" is parsed into a
 * RefJsonConfigAdNetworksDetails and "adview" into a RefGenericConfigAdNetworksDetails. A missing
 * or non-object key gives a default instance.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedConfig2 extends PlayerConfigHolder {

    public final Gson gson = new GsonBuilder().create();
    /**
     * Stays empty when the model is null or lacks a "rewarded" object, so both parses then yield
     * defaults.
     */
    public JSONObject rewardedJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails adViewConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;

    public RewardedConfig2(JSONObject statsModel) {
        super(statsModel, "rewarded");
        // optJSONObject returns null for a non-object value, so, for example, "rewarded": "x"
        // keeps the empty object.
        if (statsModel != null && statsModel.optJSONObject("rewarded") != null) {
            rewardedJson = statsModel.optJSONObject("rewarded");
        }
        // Runs only after rewardedJson is chosen. The two parses are independent, so their order
        // has no effect.
        parseAllConfigs();
    }

    public RefGenericConfigAdNetworksDetails getAdViewConfig() {
        return adViewConfig;
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public final void parseAdViewConfig() {
        JSONObject jsonConfig = rewardedJson.optJSONObject("adview");
        if (jsonConfig == null) {
            adViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        adViewConfig = gson.fromJson(jsonConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseDataConfig() {
        JSONObject jsonConfig = rewardedJson.optJSONObject("data");
        if (jsonConfig == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        dataConfig = gson.fromJson(jsonConfig.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseAllConfigs() {
        parseDataConfig();
        parseAdViewConfig();
    }

}
