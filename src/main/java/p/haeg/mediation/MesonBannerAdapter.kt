/*
 * Tracks a Meson banner. The constructor sets up a Meson banner config with no display activities
 * and passes the loaded ad to handleAdResult, and bindAd wraps the banner in a WeakBannerAd.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Meson banner handler: the banner is tracked by WeakBannerAd with the Meson banner config.
 */
class MesonBannerAdapter(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.MESON,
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
        // The Meson banner config is passed as a BannerListener2 when it is one, otherwise as
        // null.
        adAdapter = WeakBannerAd(
            viewRef,
            data,
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MESON, AdFormat.BANNER) as? BannerListener2
        )
    }
}
