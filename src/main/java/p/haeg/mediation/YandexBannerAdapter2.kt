/*
 * Banner adapter for Yandex ads. On construction it fetches the Yandex banner config, then passes
 * the already-loaded ad and mediator data to handleAdResult. bindAd wraps a non-null view in a
 * YandexAdAdapter that uses the params' controller as its extractor. onAdLoaded finds the banner's
 * WebView by reflection using the config's md value and attaches it to the ad block controller.
 * resetState reloads the config.
 */
package p.haeg.mediation

import adsdk.core.mediation.YandexAdAdapter
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class YandexBannerAdapter2(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, buildParams(adNetworkParams), false) {

    private var yandexBanner: BannerAdConfig? = null

    init {
        // Loaded before handleAdResult, so yandexBanner is already set for anything that call
        // reaches.
        initBannerObject()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    companion object {
        /**
         * Lives in the companion because it is evaluated for the superclass constructor call,
         * before the instance exists. It fixes Yandex as the network, banner as the format, and no
         * display activity class names.
         */
        private fun buildParams(adNetworkParams: AdNetworkParams) = AdConfigHolder(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.YANDEX,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                null
            )
        )
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either argument is null, adAdapter keeps its previous value.
        if (adView == null || mediatorExtraData == null) {
            return
        }
        adAdapter = YandexAdAdapter(
            ad = adView,
            null,
            adFormat = AdFormat.BANNER,
            mediatorExtraData = mediatorExtraData,
            extractor = adNetworkParams.adController as AdDataExtractor<Any>,
            eventBus = eventDispatcher
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A null config or null details passes md as null to the resolver. The attach callback
        // gets the resolved WebView.
        ReflectionUtils3.resolve(
            ReflectionId.YANDEX_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            yandexBanner?.details?.md
        ) {
            adBlockController.attachView(it)
        }
    }

    /**
     * Re-reads the config so later onAdLoaded calls use the currently registered Yandex banner
     * settings.
     */
    fun resetState() {
        initBannerObject()
    }

    private fun initBannerObject() {
        // as? leaves yandexBanner null when the registered config is not a BannerAdConfig.
        yandexBanner = AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.YANDEX,
            AdFormat.BANNER
        ) as? BannerAdConfig
    }
}
