/*
 * Interstitial-format stats, parsed by FormatStats from the given JSON under the "interstitial"
 * name.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class InterstitialConfig3 extends FormatStats {

    public InterstitialConfig3(JSONObject data) {
        super(data, "interstitial");
    }
}
