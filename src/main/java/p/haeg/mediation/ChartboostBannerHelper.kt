/*
 * Sets up Chartboost banner tracking. The configuration names Chartboost, the banner format and
 * the mediator's SDK and unit, and it watches no display activity. The ad that is already loaded
 * is handed on as soon as the object is built.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Chartboost banner handler: the banner is tracked by ChartboostBannerAdapter2, which reads its
 * creative with the Chartboost banner config.
 */
class ChartboostBannerHelper(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.CHARTBOOST,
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
     * Without a banner or its mediator data no tracker is built.
     */
    override fun bindAd(viewRef: Any?, data: MediatorExtraData?) {
        if (viewRef == null || data == null) return
        // The Chartboost banner config is cast without a check, so it must be an AdNetworkConfig6
        // or this line throws.
        adAdapter = ChartboostBannerAdapter2(
            viewRef,
            data,
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER) as AdNetworkConfig6
        )
    }
}
