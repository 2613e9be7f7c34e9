/*
 * Builds the AdMob interstitial handler. It picks a data extractor by adFlag and has it read the
 * creative id from the ad. The extractor is stored on the params as adController, and the params
 * are then wrapped in an AdMobInterstitialWrapper.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkAdapterFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val adDataExtractor: AdDataExtractor<Any?>
        // When adFlag is set, the creative id is read from mediatedAd; otherwise it is read from
        // loadedAd, which is held only weakly.
        if(adNetworkParams.adFlag) {
            adDataExtractor = InterstitialHtmlAd(adNetworkParams.mediatorExtraData.mediatorSdk).apply {
                extractCreativeId(WeakReference(adNetworkParams.mediatedAd))
            }
        } else {
            adDataExtractor = AdmobRewardedHandler(
                adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.INTERSTITIAL,
                ReflectionId.r,
                adNetworkParams.adListenerHolder
            ).apply {
                extractCreativeId(WeakReference(adNetworkParams.loadedAd))
            }
        }
        adNetworkParams.adController = adDataExtractor

        adDataExtractor.getAdFormatType()
        return AdMobInterstitialWrapper(adNetworkParams)
    }
}
