/*
 * Parses the "rewarded" section through the base class and adds a reference config from its "data"
 * object, using the inherited configJson and gson.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class RewardedConfig5 extends JsonAdFormatConfig {

    public RefJsonConfigAdNetworksDetails refConfig;

    public RewardedConfig5(JSONObject configObject) {
        super(configObject, "rewarded");
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseRefConfig();
    }

    public final void parseRefConfig() {
        JSONObject refObject = configJson.optJSONObject("data");
        // Missing "data" gives a default instance, never null.
        refConfig = refObject == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(refObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
