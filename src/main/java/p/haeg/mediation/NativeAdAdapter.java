/*
 * Parses the "data" entry of a Facebook config's native section into a details object with Gson,
 * once, in the constructor. The base PlayerConfigHolder gets the same config and section name.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Facebook native config: the JSON lookup ("data") that finds a native ad's response, read from
 * the "native" section.
 */
public class NativeAdAdapter extends PlayerConfigHolder {

    /**
     * Each instance builds its own Gson with default settings, which the constructor uses to map
     * the JSON text.
     */
    public final Gson gson = new GsonBuilder().create();
    public RefJsonConfigAdNetworksDetails adConfig;

    /**
     * A null config, a missing section or a missing "data" entry gives an empty lookup.
     */
    public NativeAdAdapter(JSONObject config) {
        super(config, "native");
        JSONObject nativeJson = config != null ? config.optJSONObject("native") : null;
        JSONObject data = nativeJson != null ? nativeJson.optJSONObject("data") : null;
        // The entry is turned into text and mapped by Gson, so its field names must match
        // RefJsonConfigAdNetworksDetails. The constructor always leaves adConfig non-null.
        adConfig = data == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public RefJsonConfigAdNetworksDetails getAdConfig() {
        return adConfig;
    }
}
