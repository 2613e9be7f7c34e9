/*
 * Re-targets json at the "banner" object after the base constructor, then calls loadAll. loadAll
 * runs the base parsing and reads three more sub-sections: "tag" into the inherited jsonConfig,
 * "data" into jsonDetailsForData and "obj" into genericDetails. Every missing sub-section yields a
 * fresh empty details object, so the getters return non-null values once loadAll has run.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * AdMob banner config: the base sections of the "banner" part, the JSON lookup of the banner's
 * data ("tag" from the view, "data" from the ad object) and the native object lookup ("obj").
 */
public class AdMobBannerAd extends AdConfigBase {

    public RefGenericConfigAdNetworksDetails genericDetails;
    public RefJsonConfigAdNetworksDetails jsonDetailsForData;

    public AdMobBannerAd(JSONObject configFile) {
        super(ReflectionId.ADMOB_BANNER_CID, configFile, "banner");
        // Without a "banner" section json keeps the empty object set by the base class.
        if (configFile != null && configFile.optJSONObject("banner") != null) {
            json = configFile.optJSONObject("banner");
        }
        // Runs only after json is re-targeted, so every section is read from the banner object.
        loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        // Both JSON lookups share parseJsonDetails, so a non-object "tag" or "data" value is
        // treated like a missing one.
        jsonConfig = parseJsonDetails("tag");
        jsonDetailsForData = parseJsonDetails("data");
        JSONObject obj = json.optJSONObject("obj");
        genericDetails = obj == null ? new RefGenericConfigAdNetworksDetails()
                : gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public RefGenericConfigAdNetworksDetails getGenericDetails() {
        return genericDetails;
    }

    public RefJsonConfigAdNetworksDetails getJsonDetailsForData() {
        return jsonDetailsForData;
    }

    /**
     * A missing section gives an empty details object, never null.
     */
    private RefJsonConfigAdNetworksDetails parseJsonDetails(String key) {
        JSONObject section = json.optJSONObject(key);
        if (section == null) {
            return new RefJsonConfigAdNetworksDetails();
        }
        return gson.fromJson(section.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
