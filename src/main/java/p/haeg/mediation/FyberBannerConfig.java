/*
 * Fyber config whose parent reads the player configs of the "banner" section.
 */
package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Fyber banner config: the player configs of the "banner" section.
 */
public class FyberBannerConfig extends PlayerConfigHolder {

    public FyberBannerConfig(JSONObject config) {
        super(config, "banner");
    }
}
