/*
 * Builds a MyTarget banner handler. The companion's createConfig supplies the config holder to the
 * base constructor, and init then runs handleAdResult, whose bindAd creates the MyTargetAdAdapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Watches one MyTarget banner: its creative is read from the banner view by the metadata
 * extractor.
 */
class BannerAdNetworkAdapter(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    init {
        // No data enricher is passed, so the renderer starts with null player params.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) return
        // The banner config is optional: a missing config, or one of another type, reaches the
        // extractor as null.
        val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MYTARGET, AdFormat.BANNER) as? MyTargetBannerConfig
        adAdapter = MyTargetAdAdapter(
            adView,
            null,
            AdFormat.BANNER,
            mediatorExtraData,
            AdMetaDataExtractor(AdFormat.BANNER, config),
            eventDispatcher
        )
    }

    companion object {
        /**
         * This lives in the companion so it can run before the instance exists, as an argument to
         * the superclass constructor.
         */
        private fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.MYTARGET,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }
}
