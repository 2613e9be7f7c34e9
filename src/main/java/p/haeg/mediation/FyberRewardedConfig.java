package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Fyber rewarded config: the web view depths of the "rewarded" section.
 */
public class FyberRewardedConfig extends FyberAdapter2 {

    public FyberRewardedConfig(JSONObject config) {
        super(config, "rewarded");
    }
}
