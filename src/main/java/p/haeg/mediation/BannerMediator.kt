/*
 * Builds the banner handler for an ad. A VungleMetaDataExtractor is attached to the params as
 * their controller and reads the creative id from the loaded ad. The data type it then reports
 * picks the adapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BannerMediator : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val refectionControllerParams = VungleMetaDataExtractor(AdFormat.BANNER).apply {
            adNetworkParams.adController = this
            extractCreativeId(WeakReference(adNetworkParams.loadedAd))
        }
        // Only JSON gets JsonBannerAdapter; MRAID, VAST and UNKNOWN all share MarkupBannerAdapter.
        return when (refectionControllerParams.getAdFormatType()) {
            AdDataType.JSON -> JsonBannerAdapter(adNetworkParams)
            AdDataType.MRAID,
            AdDataType.VAST,
            AdDataType.UNKNOWN -> {
                MarkupBannerAdapter(adNetworkParams)
            }
        }
    }
}
