package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class YandexBannerAdapter2(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, buildParams(adNetworkParams), false) {

    private var yandexBanner: BannerAdConfig? = null

    /**
     * The config must load before initAdView, because later WebView lookups read its details.
     */
    init {
        initBannerObject()
        initAdView(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    companion object {
        private fun buildParams(adNetworkParams: AdNetworkParams) = AdAdapterWrapper(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adNetwork = AdSdk.YANDEX,
                classes = emptyList(),
                adFormat = AdFormat.BANNER,
                adMediatorNetwork = adNetworkParams.mediatorExtraData.mediatorSdk,
                tryRenderMintAdContainer = adNetworkParams.mediatorExtraData.adUnitId,
                null
            )
        )
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both view and mediator data no presenter is made, so the old one stays.
        if (adView == null || mediatorExtraData == null) {
            return
        }
        adPresenter = AdPresenter(
            adNetworkView = adView,
            null,
            adNetwork = AdFormat.BANNER,
            mediatorExtraData = mediatorExtraData,
            adDataExtractor = getFeatures().getDataExtractor() as AdMetaDataExtractor<Any>,
            eventBus = getEventBus()
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Finds the banner's WebView by reflection using the config details. When the config is
        // missing, a null detail is passed.
        ReflectionUtils3.resolve(
            ReflectionId.YANDEX_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            yandexBanner?.details?.md
        ) {
            webViewTracker.setWebView(it)
        }
    }

    /**
     * Reloads the adapter config after a reset, so the next load uses the current configuration.
     */
    override fun resetState() {
        super.resetState()
        initBannerObject()
    }

    private fun initBannerObject() {
        yandexBanner = AdConfigManager.getAdapter(
            AdSdk.YANDEX,
            AdFormat.BANNER
        ) as? BannerAdConfig
    }
}
