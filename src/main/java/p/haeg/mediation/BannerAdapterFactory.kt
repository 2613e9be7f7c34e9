/*
 * Builds a banner handler by first choosing a data extractor. When the params report isLoaded, a
 * reflection-based native extractor is used; otherwise a banner extractor for the mediator SDK is
 * used. The extractor is stored on the params as adController and parses the loaded ad, and the
 * format it detects then selects the JSON or markup adapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BannerAdapterFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val extractor = if (adNetworkParams.isLoaded) {
            NativeAdDataExtractor(
                sdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                adFormat = AdFormat.BANNER,
                config = ReflectionDetails(ReflectionId.ADMOB_NATIVE_JSON)
            )
        } else {
            BannerAdDataExtractor(
                adNetworkParams.mediatorExtraData.getMediatorSdk()
            )
        }.also {
            adNetworkParams.adController = it
            // Parsing has to run before getAdFormatType is read below, because the adapter choice
            // depends on the detected format.
            it.parseAdView(WeakReference(adNetworkParams.loadedAd))
        }

        return when (extractor.getAdFormatType()) {
            AdDataType.JSON -> JsonBannerAdapter(adNetworkParams)
            else -> MarkupBannerAdapter(adNetworkParams)
        }
    }
}
