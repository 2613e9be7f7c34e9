/*
 * Stats config for native ads, read from the "native" section.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class NativeConfig extends FormatStats {

    public NativeConfig(JSONObject statsModel) {
        super(statsModel, "native");
    }
}
