/*
 * Holds one keyed section of a JSON configuration and maps its "raw" object to ad network details
 * with Gson. The constructor selects the section, or an empty object when the source is null or
 * lacks the key, then calls the overridable loadConfigs.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdUnitInfo extends PlayerConfigHolder {

    public final Gson jsonParser = new GsonBuilder().create();
    public RefStringConfigAdNetworksDetails refDetails;
    public JSONObject configJson = new JSONObject();

    public AdUnitInfo(String key, JSONObject jsonObject) {
        super(jsonObject, key);
        configJson = jsonObject != null && jsonObject.has(key) ? jsonObject.optJSONObject(key) : new JSONObject();
        loadConfigs();
    }

    public void loadConfigs() {
        parseRawConfig();
    }

    public RefStringConfigAdNetworksDetails getRefDetails() {
        return refDetails;
    }

    public final void parseRawConfig() {
        JSONObject rawRef = configJson.optJSONObject("raw");
        // Without "raw", refDetails becomes a default instance rather than null.
        refDetails = rawRef == null ? new RefStringConfigAdNetworksDetails() : jsonParser.fromJson(rawRef.toString(), RefStringConfigAdNetworksDetails.class);
    }
}
