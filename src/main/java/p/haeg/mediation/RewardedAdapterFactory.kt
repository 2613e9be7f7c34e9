/*
 * Creates a rewarded handler. When adFlag is set, a mediated extractor parses the mediated ad;
 * otherwise a Vungle metadata extractor parses the loaded ad. The extractor is stored as
 * adController, and a JSON format selects the Vungle ad network instead of the adapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class RewardedAdapterFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val extractor = if (adNetworkParams.adFlag) {
            MediatedAdDataExtractor(AdFormat.REWARDED).apply {
                parseAdView(WeakReference(adNetworkParams.mediatedAd))
            }
        } else {
            VungleMetaDataExtractor(AdFormat.REWARDED).apply {
                parseAdView(WeakReference(adNetworkParams.loadedAd))
            }
        }
        adNetworkParams.adController = extractor
        return when (extractor.getAdFormatType()) {
            AdDataType.JSON -> VungleRewardedAdNetwork(adNetworkParams)
            else -> VungleRewardedAdapter(adNetworkParams)
        }
    }
}
