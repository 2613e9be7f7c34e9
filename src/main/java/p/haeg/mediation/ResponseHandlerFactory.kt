/*
 * Picks the ad controller from adFlag. When the flag is true, it uses an HTML interstitial that
 * reads its creative id from mediatedAd. Otherwise it uses an AdMob rewarded handler that reads
 * the creative id from the loaded ad. Both branches return an AdMobRewardedAd built on the same
 * params.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class ResponseHandlerFactory : AdFactory {

    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {

        val adType = if (adNetworkParams.adFlag) {
            InterstitialHtmlAd(adNetworkParams.mediatorExtraData.mediatorSdk).apply {
                extractCreativeId(WeakReference<Any>(adNetworkParams.mediatedAd))
            }
        } else {
            AdmobRewardedHandler(
                adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.REWARDED,
                ReflectionId.ADMOB_REWARDED_JSON,
                adNetworkParams.adListenerHolder
            ).apply {
                extractCreativeId(WeakReference<Any>(adNetworkParams.loadedAd))
            }
        }
        // The controller has to be set before the params are handed to AdMobRewardedAd.
        adNetworkParams.adController = adType

        return AdMobRewardedAd(adNetworkParams)
    }
}
