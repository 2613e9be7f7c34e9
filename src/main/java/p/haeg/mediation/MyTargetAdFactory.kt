/*
 * Builds the handler for a myTarget interstitial. A metadata extractor is made with the myTarget
 * interstitial adapter config, bound weakly to the loaded ad, and stored as adController on the
 * params.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MyTargetAdFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {

        val controller = AdMetaDataExtractor(
            AdFormat.INTERSTITIAL,
            AdConfigManager.getDefaultInstance().getAdapter(
                AdSdk.MYTARGET,
                AdFormat.INTERSTITIAL,
            ) as? InterstitialAdapterHolder
        ).apply {
            bindAdView(
                WeakReference(
                    adNetworkParams.loadedAd
                )
            )
        }
        adNetworkParams.adController = controller
        // Only ads whose markup the extractor reports as JSON get a MyTargetInterstitialAdapter.
        // Everything else gets the handler that NoAdNetworkHandler creates.
        return if (controller.isJsonMarkup()) MyTargetInterstitialAdapter(adNetworkParams) else NoAdNetworkHandler().create(
            adNetworkParams
        )
    }
}
