/*
 * Rewarded ad network config that reads the "rewarded" section through RewardedConfigBase.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class RewardedAdConfig extends RewardedConfigBase {
    public RewardedAdConfig(JSONObject rawConfig) {
        super(rawConfig, "rewarded");
    }
}
