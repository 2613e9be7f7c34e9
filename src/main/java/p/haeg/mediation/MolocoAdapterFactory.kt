/*
 * Creates a MolocoRewardedAdapter as the ad controller and stores it on adNetworkParams. It then
 * picks the interstitial handler class from the ad format that controller reports.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MolocoAdapterFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        // With adFlag set, the controller gets no config and is bound to mediatedAd. Otherwise it
        // gets the Moloco interstitial config, or null if that config has another type, and is
        // bound to loadedAd.
        val adController = if (adNetworkParams.adFlag) {
            MolocoRewardedAdapter(null, ReflectionId.MOLOCO_INTERSTITIAL_DATA).apply {
                bindAd(WeakReference(adNetworkParams.mediatedAd))
            }
        } else {
            val config = AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as? MolocoConfig
            MolocoRewardedAdapter(
                config,
                ReflectionId.MOLOCO_INTERSTITIAL_DATA
            ).apply {
                bindAd(WeakReference(adNetworkParams.loadedAd))
            }
        }
        // Set before either handler is constructed, so the handler finds this controller in
        // adNetworkParams.
        adNetworkParams.adController = adController
        return when (adController.getAdFormatType()) {
            AdDataType.VAST -> MolocoInterstitialAdapter3(adNetworkParams)
            else -> MolocoInterstitialAdapter2(adNetworkParams)
        }
    }
}
