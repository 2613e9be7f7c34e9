/*
 * Passes the JSON and the "rewarded" section key to AdConfigBase2.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class UnityRewardedConfig extends AdConfigBase2 {

    public UnityRewardedConfig(JSONObject json) {
        super(json, "rewarded");
    }
}
