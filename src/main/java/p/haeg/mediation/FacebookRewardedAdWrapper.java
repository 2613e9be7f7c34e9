/*
 * Reuses the Facebook interstitial flow for rewarded ads, passing REWARDED as the format; only the
 * web view depth lookup is replaced.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Handles Facebook rewarded videos as FacebookInterstitialHandler handles interstitials; the web
 * view of the Audience Network activity is found with the rewarded config's "adview" depth.
 */
public class FacebookRewardedAdWrapper extends FacebookInterstitialHandler {

    public FacebookRewardedAdWrapper(AdNetworkParams params) {
        super(params, AdFormat.REWARDED);
    }

    @Override
    protected Integer webViewDepth() {
        // The rewarded config is cast to RewardedConfig2, so that adapter must have that type.
        RewardedConfig2 config = (RewardedConfig2) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.REWARDED);
        return config.getAdViewConfig().getMd();
    }
}
