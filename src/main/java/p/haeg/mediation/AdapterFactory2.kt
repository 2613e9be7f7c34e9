/*
 * Chooses a data extractor for a mediated ad and stores it on the params as their ad controller.
 * It then runs creative ID extraction on the loaded ad. The data type that the extractor reports
 * decides which handler is returned.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

internal class AdapterFactory2 : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val adDataExtractor: AdDataExtractor<*>
        // A loaded ad gets a native holder that reads BANNER-format data through the Facebook
        // native JSON reflection id; any other ad gets a plain SDK handler.
        if (adNetworkParams.isLoaded) {
            adDataExtractor = NativeAdHolder(
                adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.BANNER,
                ReflectionId.FACEBOOK_NATIVE_JSON,
            )
        }
        else {
            adDataExtractor = SdkHandler(adNetworkParams.mediatorExtraData.mediatorSdk)

        }
        adNetworkParams.adController = adDataExtractor
        // Extraction runs before the data type is queried below, and the ad is passed only through
        // a weak reference.
        adDataExtractor.extractCreativeId(WeakReference(adNetworkParams.loadedAd))

        // Only JSON-typed data produces a Facebook native banner adapter; every other type falls
        // back to whatever NoAdNetworkHandler creates for the same params.
        return when(adDataExtractor.getAdFormatType()) {
            AdDataType.JSON -> {
                FacebookNativeBannerAdapter(adNetworkParams)
            }
            else -> NoAdNetworkHandler().create(adNetworkParams)
        }
    }
}
