package p.haeg.mediation

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * AdColony interstitial adapter that works with the rewarded format, rewarded config and rewarded
 * reflection ids throughout.
 */
internal class AdColonyInterstitialAdapter2(
    adNetworkParams: AdNetworkParams,
) : BaseBannerAdNetwork(
    adNetworkParams,
    createAdParams(adNetworkParams),
    false
) {

    companion object {

        private fun createAdParams(adNetworkParams: AdNetworkParams): AdAdapterWrapper {
            return AdAdapterWrapper(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.ADCOLONY,
                    listOf("com.adcolony.sdk.AdColonyInterstitialActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }

    /**
     * Set in init before initAd runs, so every later callback can read it.
     */
    private lateinit var config: AdColonyRewardedConfig

    /**
     * The config must be loaded before initAd, because the callbacks it triggers read config.
     */
    init {
        loadConfig()
        initAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    fun loadConfig() {
        config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.REWARDED) as AdColonyRewardedConfig
    }

    /**
     * Finds the AdColonyInterstitial inside the view, then polls for its WebView with the poller
     * timing from config.
     */
    override fun onViewReady(view: Any?) {
        super.onViewReady(view)


        val extractedView = ReflectionUtils3.resolve(
            AdColonyInterstitial::class.java,
            view,
            config.adConfig.md
        )

        // Without an interstitial object no polling starts and no web view is attached.
        if(extractedView!= null) {
            val startTime = System.currentTimeMillis()
            val pollerConfig = config.dynamicPollerConfig
            // Delays start at initialDelayMS, grow by delayMultiplier, and stop at timeoutMS.
            AdViewLoader.getInstance().load(
                DynamicPollerParams(
                    pollerConfig.initialDelayMS,
                    pollerConfig.timeoutMS,
                    pollerConfig.delayMultiplier,
                    adNetworkParams.scope,
                    "x0",
                    "Adcolony Webview"
                ),
                loadFunction = {
                    ReflectionUtils3.resolve(
                        ReflectionId.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        extractedView,
                        config.wv.md
                    )
                },
                onLoadFinished = { adNeworkView ->
                    webViewHolder.attachView(adNeworkView)
                    if(adNeworkView == null) {
                        webViewExtractor.reportMissingWebView(
                            rootContainer = extractedView,
                            matchingDepth = config.wv.md.toInt(),
                            hostClass = AdColonyInterstitialAdapter2::class.java,
                            hostMethod = ::onAdDisplayed.name,
                            usedTime = startTime - System.currentTimeMillis()
                        )
                    }
                }
            )
        }

    }

    /**
     * The creative id is read through reflection using the rewarded data id and this config.
     */
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adHandler = AdColonyAdWrapper(
            adView,
            adAdapterWrapper?.featuresParams?.displayActivityClassNameList,
            mediatorExtraData,
            AdCreativeIdReader(
                ReflectionId.ADCOLONY_REWARDED_DATA,
                config
            ),
            eventBus
        )
    }

    override fun release() {
        adHandler.onPreload()
    }

    /**
     * The ad is reported as validated on display, not at load time.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        adNetworkParams.eventsBridge?.reportValidatedAd(
            adNetworkParams.mediatorExtraData.placementId,
            AdFormat.REWARDED,
            AdSdk.ADCOLONY,
            adNetworkParams.mediatorExtraData.adUnitId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.publisherEvents
        )
    }

}
