/*
 * Reads the "native" section of a JSON config on top of the base config loading. It sets the data
 * details, a media display mode (default 2) and a native type (default 1).
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamNativeConfig extends AdConfigBase {

    public RefJsonConfigAdNetworksDetails dataConfig;
    public int mediaDisplayMode = 2;
    public int nativeType = 1;

    public GamNativeConfig(JSONObject json) {
        super(ReflectionId.GAM_NATIVE_CID, null, null);
        if (json != null && json.optJSONObject("native") != null) {
            // If "native" is absent or not an object, the base class's json stays in place.
            this.json = json.optJSONObject("native");
        }
        loadAll();
    }

    @Override
    public void loadAll() {
        // The base loading runs before the native-specific fields are parsed.
        super.loadAll();
        parseDataConfig();
        parseMediaMode();
        parseType();
    }

    public final void parseMediaMode() {
        JSONObject nt_obj = json.optJSONObject("nt_obj");
        if (nt_obj != null) {
            // A missing "md" key inside "nt_obj" yields 2. A missing "nt_obj" also leaves the mode
            // at 2.
            mediaDisplayMode = nt_obj.optInt("md", 2);
        }
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public int getNativeType() {
        return nativeType;
    }

    public final void parseDataConfig() {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        dataConfig = gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseType() {
        JSONObject json = this.json;
        if (json != null) {
            // A missing "type" key yields 1, the same as the field's initial value.
            nativeType = json.optInt("type", 1);
        }
    }

}
