/*
 * Creates the rewarded extractor, reads the ad into it, and stores it as the params' controller
 * before building MolocoRewardedAd from the same params.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Builds the Moloco rewarded handler: the ad's markup is read first and stored on the params as
 * their controller, where the handler finds it. A bidding ad is read from its bid payload.
 */
internal class MolocoRewardedHandlerFactory {

    fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        // A config of another type gives null, and the extractor can then read only String ads.
        val config = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.MOLOCO, AdFormat.REWARDED) as? RewardedJsonConfig
        adNetworkParams.adController = MolocoRewardedAdapter(config, ReflectionId.UNCACHEABLE).apply {
            // adFlag, which is set for bidding ads, selects the bid payload in mediatedAd instead
            // of the loaded ad.
            bindAd(WeakReference(if (adNetworkParams.adFlag) adNetworkParams.mediatedAd else adNetworkParams.loadedAd))
        }
        return MolocoRewardedAd(adNetworkParams)
    }
}
