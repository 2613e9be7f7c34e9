/*
 * Fixes FormatStats to the "rewarded" key and passes the defaults object straight through, adding
 * nothing else.
 */
package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Stats for the "rewarded" section of the config; rewarded interstitials share it.
 */
public class RewardedFormatStats extends FormatStats {

    public RewardedFormatStats(JSONObject defaults) {
        super(defaults, "rewarded");
    }
}
