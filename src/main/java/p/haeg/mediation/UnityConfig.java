/*
 * detailsConfig is filled once during construction, right after the base constructor, and the
 * field is public, so it can be reassigned later.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Unity banner config: the "banner" section's cid and tag lookups from AdConfigBase2, plus the
 * "obj" depth used to reach the banner's details object.
 */
public class UnityConfig extends AdConfigBase2 {

    public RefGenericConfigAdNetworksDetails detailsConfig;

    public UnityConfig(JSONObject json) {
        super(json, "banner");
        // parseDetailsConfig is final, so this constructor call always runs that body and never a
        // subclass override.
        parseDetailsConfig();
    }

    public RefGenericConfigAdNetworksDetails getDetailsConfig() {
        return detailsConfig;
    }

    /**
     * A missing "obj" object yields an empty config instead of null.
     */
    public final void parseDetailsConfig() {
        JSONObject jsonConfig = json.optJSONObject("obj");
        if (jsonConfig == null) {
            detailsConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        detailsConfig = gson.fromJson(jsonConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
