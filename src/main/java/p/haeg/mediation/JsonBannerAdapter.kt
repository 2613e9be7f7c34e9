/*
 * Tracks a banner whose creative is JSON by reading that JSON from the tracker that bindAd builds,
 * not from the view. The init block passes the loaded ad to onAdRendered. bindAd builds the
 * tracker through createBannerTracker, which MarkupBannerAdapter also uses, along with
 * createBannerConfig. toJson reads the tracker's data holder, so it gives null until a tracker
 * with JSON data exists.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Watches a banner whose creative the factory read as JSON: the JSON held by the factory's
 * extractor is what the verdict checks.
 */
class JsonBannerAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createBannerConfig(adNetworkParams), false) {

    init {
        // No enricher is passed here, unlike in the ironSource JSON adapter.
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * The transformed ad is always null, because toJson ignores its argument and reads the tracker
     * instead.
     */
    override fun transformAd(view: Any?): Any? = null

    /**
     * The view itself is passed through as the ad data.
     */
    override fun extractAdData(view: Any?, adContent: String?) = view

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without the view or the mediator data, adWrapper keeps its previous value.
        if (adView == null || mediatorExtraData == null) return
        adWrapper = createBannerTracker(adNetworkParams, adView, mediatorExtraData, eventDispatcher)
    }

    override fun toJson(data: Any?): JSONObject? = adWrapper?.dataHolder?.data as? JSONObject

    companion object {
        /**
         * The SDK is taken from the mediator data rather than being a fixed network, and no
         * display activity names are given.
         */
        internal fun createBannerConfig(adNetworkParams: AdNetworkParams) = AdConfigHolder(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                adNetworkParams.mediatorExtraData.adNetworkSdk,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId
            )
        )

        /**
         * The network's banner tracker over the extractor the factory stored on the params:
         * Vungle's for Vungle banners, the AdMob one for the AdMob and GAM banners.
         */
        @Suppress("UNCHECKED_CAST")
        internal fun createBannerTracker(
            adNetworkParams: AdNetworkParams,
            adView: Any,
            mediatorExtraData: MediatorExtraData,
            eventBus: EventBus
        ): AdAdapter2? {
            // If the params hold no extractor the tracker is null, and toJson then yields null.
            val extractor = adNetworkParams.adController as? AdDataExtractor<Any> ?: return null
            return when (adNetworkParams.mediatorExtraData.adNetworkSdk) {
                // Every SDK other than Vungle falls through to the AdMob banner adapter.
                AdSdk.VUNGLE -> VungleDisplayParams(adView, null, mediatorExtraData, AdFormat.BANNER, extractor, eventBus)
                else -> AdMobBannerAdapter(adView, null, eventBus, AdFormat.BANNER, mediatorExtraData, extractor)
            }
        }
    }
}
