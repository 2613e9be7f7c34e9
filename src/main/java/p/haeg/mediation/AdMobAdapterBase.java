/*
 * Points the inherited json at the "rewarded_interstitial" object and then runs loadAll. loadAll
 * fills the base class's sections before parsing the tag, tracker and poller sub-sections from
 * that same object. Each absent sub-section becomes an empty details object, so jsonConfig,
 * trackerConfig and trackerSettings are never null after loadAll. Calling loadAll again after
 * changing json re-parses everything from the new object.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Rewarded-interstitial config shared by AdMob and GAM: the base sections of the
 * "rewarded_interstitial" part, the lookup of the ad response JSON ("tag"), and the lookup ("tv")
 * and polling ("tv_dpc") of the tracking view in the ad activity. Subclasses give only the
 * creative-id reflection id.
 */
public abstract class AdMobAdapterBase extends AdConfigBase {

    public RefGenericConfigAdNetworksDetails trackerConfig;
    public RefDynamicPollerConfigAdNetworksDetails trackerSettings;

    public AdMobAdapterBase(JSONObject configFile, ReflectionId cidReflectionId) {
        super(cidReflectionId, configFile, "rewarded_interstitial");
        // optJSONObject gives null for a missing or non-object value, leaving json as the base
        // constructor left it.
        if (configFile != null && configFile.optJSONObject("rewarded_interstitial") != null) {
            json = configFile.optJSONObject("rewarded_interstitial");
        }
        loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        JSONObject tag = json.optJSONObject("tag");
        // Assigned after super.loadAll(), so the value set here is the one that remains in the
        // inherited jsonConfig.
        jsonConfig = tag == null ? new RefJsonConfigAdNetworksDetails()
                : gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails.class);
        JSONObject tracker = json.optJSONObject("tv");
        trackerConfig = tracker == null ? new RefGenericConfigAdNetworksDetails()
                : gson.fromJson(tracker.toString(), RefGenericConfigAdNetworksDetails.class);
        JSONObject poller = json.optJSONObject("tv_dpc");
        trackerSettings = poller == null ? new RefDynamicPollerConfigAdNetworksDetails()
                : gson.fromJson(poller.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
    }

    public RefGenericConfigAdNetworksDetails getTrackerConfig() {
        return trackerConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getTrackerSettings() {
        return trackerSettings;
    }
}
