/*
 * Builds the Bigo interstitial handler in four steps: it reads the Bigo interstitial config, picks
 * a data extractor by adFlag, stores that extractor on the params as adController, and chooses the
 * adapter class from the data type the extractor reports.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BigoAdapterFactory : AdFactory {

    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        // 1. find ad config
        val config =
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL) as InterstitialAdConfig2

        // 2. load specific ad data
        val dataProvider: AdDataExtractor<*> = if (adNetworkParams.adFlag) {
            InterstitialAdData(AdFormat.INTERSTITIAL, config)
                .also { it.parseAdView(WeakReference(adNetworkParams.mediatedAd)) }
        } else {
            BigoAdDataProvider(
                AdFormat.INTERSTITIAL,
                config,
                BigoRefIdParams(
                    vastRefId = ReflectionId.BIGO_INTERSTITIAL_VAST_DATA,
                    mraidRefId = ReflectionId.BIGO_INTERSTITIAL_MRAID_DATA
                )
            ).also { it.loadAdData(WeakReference(adNetworkParams.loadedAd)) }
        }

        // 3. set specific ad data wrapper on entity
        adNetworkParams.adController = dataProvider

        // 4. init specific adapter implementation
        val adapter = when (dataProvider.getAdFormatType()) {
            AdDataType.VAST -> BigoVastInterstitialAdapter(adNetworkParams)
            AdDataType.JSON -> BigoInterstitialAdapter(adNetworkParams)
            else -> BigoInterstitialAdapter2(adNetworkParams)
        }

        return adapter
    }
}
