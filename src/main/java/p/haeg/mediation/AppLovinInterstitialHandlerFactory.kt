/*
 * Chooses between the VAST and the web interstitial handler for an AppLovin ad, after preparing
 * the ObjectHolder that both handlers read.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Builds the AppLovin interstitial handler that fits the loaded ad's creative: the ad's
 * ObjectHolder (set on the params as their ad controller, where the handlers read it) tells
 * whether it plays a VAST video; such an ad gets the VAST handler, any other the web handler.
 */
class AppLovinInterstitialHandlerFactory {

    fun createHandler(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val config = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL) as? AdNetworkConfigs
        // A config of another type becomes null through the safe cast, and the holder is still
        // built with it.
        val holder = ObjectHolder(
            config,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            AdFormat.INTERSTITIAL,
            ApplovinFullScreenRefIds(
                ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT,
                ReflectionId.UNCACHEABLE,
                ReflectionId.UNCACHEABLE,
                ReflectionId.UNCACHEABLE
            ),
            adNetworkParams.mediatorExtraData.networkUnitId
        )
        // The ad is set on the holder and the holder is stored on the params before the choice, so
        // whichever handler is built finds both in place.
        holder.setRef(WeakReference(adNetworkParams.loadedAd))
        adNetworkParams.adController = holder
        return if (holder.isVideo) {
            InterstitialVastAdapter(adNetworkParams)
        } else {
            AppLovinInterstitialAdapter2(adNetworkParams)
        }
    }
}
