package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class IronSourceAdNetworkProvider : InterstitialFactory {
    /**
     * The rewarded config is loaded for both branches, even when the ad is built from markup.
     */
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val configManager = AdConfigManager.getDefaultInstance()
        var extractedData: AdDataExtractor<Any?>
        var ad: Any?
        val config = configManager.getAdapter(
            AdSdk.IRONSOURCE,
            AdFormat.REWARDED
        ) as IronSourceRewardedConfig
        // With the flag set, data comes from ad markup and the mediated ad; otherwise the
        // IronSource extractor reads the loaded ad.
        if (adNetworkParams.getAdFlag()) {
            extractedData = AdMarkupData(AdFormat.REWARDED) as AdDataExtractor<Any?>
            ad = adNetworkParams.getMediatedAd()
        } else {
            extractedData = IronSourceRewardedAd(
                config,
                adNetworkParams.getMediatorExtraData().mediatorSdk,
                AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().getExtra("placement_id")
            ) as AdDataExtractor<Any?>
            ad = adNetworkParams.getLoadedAd()
        }
        // Extraction must run before setAdController and the data type check, because the type
        // below decides the adapter.
        extractedData.extractCreativeId(WeakReference(ad))
        adNetworkParams.setAdController(extractedData)
        // Only JSON data gets the rewarded adapter; every other type falls back to the banner
        // network.
        if (extractedData.getDataType() == AdDataType.JSON) {
            return IronSourceRewardedAdapter(adNetworkParams)
        } else {
            return BannerAdNetwork(adNetworkParams)
        }
    }
}
