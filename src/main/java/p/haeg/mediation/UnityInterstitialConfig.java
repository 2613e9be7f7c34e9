/*
 * Binds AdConfigBase2 to the "interstitial" key and adds no fields or behavior of its own.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class UnityInterstitialConfig extends AdConfigBase2 {
    public UnityInterstitialConfig(JSONObject defaultObject) {
        // The key is fixed to "interstitial"; only the JSON object comes from the caller.
        super(defaultObject, "interstitial");
    }
}
