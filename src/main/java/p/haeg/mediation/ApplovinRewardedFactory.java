/*
 * Builds the rewarded-format handler for an ad that runs through the APPLOVIN rewarded config. It
 * wraps the shared config adapter, the mediator SDK, four reflection ids and the mediator's id
 * value in an ObjectHolder, and stores that holder on the params. It then picks the handler from
 * what the holder reports.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ApplovinRewardedFactory implements AdFactory {

    /**
     * ADMOB and GAM mediators carry the id under "zone_id"; every other SDK value falls to
     * "placement_id".
     */
    public final String getIdKey(AdSdk adSdk) {
        switch (adSdk) {
            case ADMOB:
            case GAM:
                return "zone_id";
            default:
                return "placement_id";
        }
    }


    @Override
    public AdNetworkHandler create(AdNetworkParams params) {
        AdFormat adFormat = AdFormat.REWARDED;
        AdConfigManager adConfigManager = AdConfigManager.getDefaultInstance();
        RewardedConfig3 adapter = (RewardedConfig3) adConfigManager.getAdapter(AdSdk.APPLOVIN, adFormat);
        String idKey = getIdKey(params.getMediatorExtraData().getMediatorSdk());
        ObjectHolder wrapper = new ObjectHolder(adapter, params.getMediatorExtraData().getMediatorSdk(), adFormat,
                new ApplovinFullScreenRefIds(
                        ReflectionId.APPLOVIN_REWARDED_OBJECT,
                        ReflectionId.APPLOVIN_REWARDED_CONTEXT,
                        ReflectionId.APPLOVIN_REWARDED_CID, ReflectionId.APPLOVIN_REWARDED_TAG),
                params.getMediatorExtraData().getExtraOrDefault(idKey)
        );
        // The holder keeps the loaded ad only weakly, so it does not keep the ad alive. It is
        // stored on the params before any handler is built, because each constructor below
        // receives those same params.
        wrapper.setRef(new WeakReference<>(params.getLoadedAd()));
        params.setAdController(wrapper);
        // Video is tested before MRAID, so an ad that reports both gets AppLovinRewardedAdapter2.
        if (wrapper.isVideo()) {
            return new AppLovinRewardedAdapter2(params);
        } else if (wrapper.isMraid()) {
            return new RewardedAdPresenter(params);
        } else {
            return new AppLovinRewardedAdapter(params);
        }
    }
}
