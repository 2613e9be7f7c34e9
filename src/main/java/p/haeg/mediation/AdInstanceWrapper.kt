/*
 * Wires an InMobi rewarded ad into the banner-network base. The features passed up name the ad
 * SDK, the activity class that marks the ad on screen, the rewarded presentation format, and the
 * mediator's SDK and ad unit. The init block hands the loaded ad and mediator data to
 * handleAdResult as soon as the object exists.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * InMobi rewarded handler: the ad is tracked by InMobiRewardedAdapter2, which reads its creative
 * with the InMobi rewarded config.
 */
class AdInstanceWrapper(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.INMOBI,
            displayActivityClassNameList = listOf("com.inmobi.ads.rendering.InMobiAdActivity"),
            presentationAdFormat = AdFormat.REWARDED,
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
     * Without the ad or its mediator data no tracker is built.
     */
    override fun bindAd(viewRef: Any?, data: MediatorExtraData?) {
        if (viewRef == null || data == null) return
        // The tracker gets whatever config getAdapter returns at bind time; a config of another
        // class becomes null through the safe cast instead of throwing.
        adAdapter = InMobiRewardedAdapter2(
            viewRef,
            activityClassNames,
            data,
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.INMOBI, AdFormat.REWARDED) as? InMobiConfig,
            eventDispatcher
        )
    }
}
