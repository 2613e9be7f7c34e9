/*
 * Reads the "banner" config section into three typed objects. parseAll calls the parent parse and
 * then fills the poller, banner and rewarded configs, each from its own key ("cid_pol", "a_cid",
 * "m_ad_v_ad_l") through gson. When the JSON or the key is absent, a default instance is used
 * instead, so after parseAll succeeds none of the three getters returns null. Before parseAll
 * runs, all three return null.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerAdConfig2 extends AdConfigSection {
    public RefDynamicPollerConfigAdNetworksDetails pollerConfig;
    public RefGenericConfigAdNetworksDetails bannerConfig;
    public RefGenericConfigAdNetworksDetails rewardedConfig;

    public BannerAdConfig2(JSONObject json) {
        super(json, "banner");
    }

    @Override
    public void parseAll() {
        super.parseAll();
        parsePollerConfig();
        parseBannerConfig();
        parseRewardedConfig();
    }

    public RefGenericConfigAdNetworksDetails getBannerConfig() {
        return bannerConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getPollerConfig() {
        return pollerConfig;
    }

    public RefGenericConfigAdNetworksDetails getRewardedConfig() {
        return rewardedConfig;
    }

    public final void parseBannerConfig() {
        // Gson errors here propagate to parseAll, unlike in parsePollerConfig.
        JSONObject data = json != null ? json.optJSONObject("a_cid") : null;
        if (data == null) {
            bannerConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            bannerConfig = gson.fromJson(data.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parsePollerConfig() {
        // Any failure while reading the poller object, including a malformed value, falls back to
        // a default instance instead of aborting parseAll.
        try {
            JSONObject data = json != null ? json.optJSONObject("cid_pol") : null;
            if (data != null) {
                pollerConfig = gson.fromJson(data.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
            } else {
                pollerConfig = new RefDynamicPollerConfigAdNetworksDetails();
            }
        } catch (Exception e) {
            pollerConfig = new RefDynamicPollerConfigAdNetworksDetails();
        }
    }

    public final void parseRewardedConfig() {
        JSONObject data = json != null ? json.optJSONObject("m_ad_v_ad_l") : null;
        if (data == null) {
            rewardedConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            rewardedConfig = gson.fromJson(data.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
