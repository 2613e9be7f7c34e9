/*
 * Reads its rewarded settings from the "interstitial" section of the given JSON.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class VastAdController extends RewardedConfigBase {

    public VastAdController(JSONObject json) {
        super(json, "interstitial");
    }
}
