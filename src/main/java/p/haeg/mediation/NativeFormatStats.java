/*
 * Binds FormatStats to the "native" section of the defaults JSON; all of its behaviour comes from
 * FormatStats.
 */
package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Stats for the "native" section of the config.
 */
public class NativeFormatStats extends FormatStats {

    public NativeFormatStats(JSONObject defaults) {
        super(defaults, "native");
    }
}
