/*
 * Fyber config read from the "rewarded" section instead, player configs and "wv" entry alike.
 */
package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Fyber rewarded config: the web view depths of the "rewarded" section.
 */
public class FyberAdManager extends FyberAdapter2 {

    public FyberAdManager(JSONObject config) {
        super(config, "rewarded");
    }
}
