/*
 * Passes "native" and the given JSON to AdUnitInfo.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class NativeAdConfig3 extends AdUnitInfo {

    public NativeAdConfig3(JSONObject json) {
        super("native", json);
    }
}
