package p.haeg.mediation;

import org.json.JSONObject;

public class InterstitialConfig4 extends AdConfigBase2 {
    public InterstitialConfig4(JSONObject defaultObject) {
        // The key is fixed to "interstitial"; only the JSON object comes from the caller.
        super(defaultObject, "interstitial");
    }
}
