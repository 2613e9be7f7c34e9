/*
 * Starts analysis of a loaded Fyber banner as soon as the object is built. The base class gets a
 * banner feature config made from the params, and bindAd wraps the banner and its extras in the
 * Fyber banner adapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Watches one Fyber banner: the banner's ad spot, its creative id and tags are read by the Fyber
 * banner tracker once the banner has loaded.
 */
internal class AdWrapper(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    private var bannerConfig: FyberBannerConfig? = null

    init {
        // The config is read first, because bindAd hands it to the tracker.
        bannerConfig = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FYBER, AdFormat.BANNER) as? FyberBannerConfig
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either one is missing, adAdapter is left as it was and the banner is not read.
        if (adView == null || mediatorExtraData == null) return
        adAdapter = FyberBannerAdapter2(adView, mediatorExtraData, bannerConfig)
    }

    companion object {
        /**
         * This lives in the companion because it is evaluated for the superclass constructor,
         * before any instance member can be used.
         */
        private fun createConfig(adNetworkParams: AdNetworkParams) = AdConfigHolder(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.FYBER,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId
            )
        )
    }
}
