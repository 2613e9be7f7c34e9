/*
 * Parses the banner section of a JSON configuration into two typed settings objects with the
 * inherited gson parser. The "tag" object becomes the JSON config details and the "obj" object
 * becomes the generic config details. The constructor picks the section and then runs loadAll, so
 * both fields are filled once construction ends.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdResolver extends AdConfigBase {

    public RefGenericConfigAdNetworksDetails genericConfig;

    public AdResolver(JSONObject configFile) {
        super(ReflectionId.GAM_BANNER_CID, null, null);
        // The "banner" object replaces the inherited json only when the input is non-null and has
        // that key; otherwise json keeps whatever the base constructor set.
        if (configFile != null && configFile.optJSONObject("banner") != null) {
            json = configFile.optJSONObject("banner");
        }
        loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        parseJsonConfig();
        parseGenericConfig();
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }


    public final void parseGenericConfig() {
        JSONObject genericConfig = json.optJSONObject("obj");
        // A missing "obj" key gives a default-constructed details object, so the field is not left
        // null.
        if (genericConfig == null) {
            this.genericConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.genericConfig = gson.fromJson(genericConfig.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseJsonConfig() {
        JSONObject jsonConfig = json.optJSONObject("tag");
        if (jsonConfig == null) {
            this.jsonConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.jsonConfig = gson.fromJson(jsonConfig.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
