/*
 * Tracks one InMobi banner through the base banner network class, with features that name the
 * InMobi SDK, the banner format and no display activities. init hands the loaded ad to
 * handleAdResult. bindAd wraps the banner in an InMobiBannerAdapter2 with a fresh InMobiAdapter2
 * creative reader.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * InMobi banner handler: the banner is tracked by InMobiBannerAdapter2, whose creative is read
 * with the InMobi banner config.
 */
class InMobiBannerHandler(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.INMOBI,
            displayActivityClassNameList = emptyList(),
            presentationAdFormat = AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId
        )
    ),
    false
) {

    init {
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Without the banner or its mediator data no tracker is built.
     */
    override fun bindAd(viewRef: Any?, data: MediatorExtraData?) {
        if (viewRef == null || data == null) return
        // A registry entry that is not an AdMobConfig gives a null config, and the reader then
        // never loads a creative.
        adAdapter = InMobiBannerAdapter2(
            viewRef,
            data,
            InMobiAdapter2(
                AdConfigManager.getDefaultInstance().getAdapter(AdSdk.INMOBI, AdFormat.BANNER) as? AdMobConfig,
                data.mediatorSdk,
                AdFormat.BANNER,
                ReflectionId.UNCACHEABLE
            )
        )
    }
}
