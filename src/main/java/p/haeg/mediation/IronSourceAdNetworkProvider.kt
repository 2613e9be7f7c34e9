/*
 * Builds the handler for a rewarded ad: it picks an extractor and ad object by adFlag, reads the
 * creative id from that ad, stores the extractor on the params, and picks the handler class from
 * the extractor's data type.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class IronSourceAdNetworkProvider : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val configManager = AdConfigManager.getDefaultInstance()
        var extractedData: AdDataExtractor<Any?>
        var ad: Any?
        val config = configManager.getAdapter(
            AdSdk.IRONSOURCE,
            AdFormat.REWARDED
        ) as RewardedConfig4
        // With adFlag set, the mediated ad is read through a markup extractor; otherwise the
        // loaded ad is read with the rewarded config and the placement_id extra.
        if (adNetworkParams.adFlag) {
            extractedData = AdMarkupData(AdFormat.REWARDED) as AdDataExtractor<Any?>
            ad = adNetworkParams.mediatedAd
        } else {
            extractedData = IronSourceRewardedAd(
                config,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.getExtraOrDefault("placement_id")
            ) as AdDataExtractor<Any?>
            ad = adNetworkParams.loadedAd
        }
        // The extractor is read here, before the handler is built, so the handler finds it already
        // filled on adNetworkParams.adController.
        extractedData.extractCreativeId(WeakReference(ad))
        adNetworkParams.adController = extractedData
        // JSON data gets IronSourceRewardedAdapter; every other data type gets BannerAdNetwork.
        if (extractedData.getAdFormatType() == AdDataType.JSON) {
            return IronSourceRewardedAdapter(adNetworkParams)
        } else {
            return BannerAdNetwork(adNetworkParams)
        }
    }
}
