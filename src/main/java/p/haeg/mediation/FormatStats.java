/*
 * Extracts one format's section from a network's defaults. section is never null: a formatKey
 * absent from the defaults yields an empty object.
 */
package p.haeg.mediation;

import org.json.JSONObject;

/**
 * The settings of one ad format in a network's defaults: the section under the format's key, empty
 * when the defaults or the section are missing.
 */
public class FormatStats {

    public final JSONObject section;

    public FormatStats(JSONObject defaults, String formatKey) {
        JSONObject found = defaults != null ? defaults.optJSONObject(formatKey) : null;
        section = found != null ? found : new JSONObject();
    }
}
