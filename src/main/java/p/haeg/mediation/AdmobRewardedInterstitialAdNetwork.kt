package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AdmobRewardedInterstitialAdNetwork(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    /**
     * Replaced in full by loadConfig at construction and on resume.
     */
    private var config: AdMobRewardedInterstitialAdapter2? = null
    private var trackingHandler: ActivityTracker? = null

    init {
        loadConfig()
        initBannerNetwork(adNetworkParams.ad, adNetworkParams.mediatorExtraData, AdType.REWARDED_INTERSTITIAL_AD_HTML, null)
    }

    override fun destroy() {
        // Stops the tracker before the superclass tears down, so it cannot report into a destroyed
        // network.
        trackingHandler?.stop()
        trackingHandler = null
        super.destroy()
    }

    override fun initAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val extractor = AdViewInfoExtractor(
            bannerAdSdk = getAdNetworkParams().mediatorExtraData.mediatorSdk,
            adFormat = AdFormat.REWARDED_INTERSTITIAL,
            trackingViewHelper = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_TRACKING_VIEW,
            recycledViewTrackingHandler = null
        )

        // Without mediator data adViewHandler stays unassigned, and later handler calls depend on
        // the superclass having one.
        if (mediatorExtraData != null) {
            adViewHandler = FullscreenAdViewHandler(
                context = adView,
                adViewNameReferences = getAdConfigHolder()?.featuresParams?.activityClassNames,
                adapterConfig = getAdapterReference(),
                adFormat = adFormat,
                mediatedExtractor = mediatorExtraData,
                adViewInfoExtractor = extractor,
            )
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        try {
            super.onActivityStarted(activity)
            // A new tracker is created on every activity start and the previous one is not stopped
            // first.
            config?.let { adapter ->
                val tracker = ActivityTracker(
                    adapter.getTrackerConfig(),
                    adapter.getTrackerSettings(),
                    getAdNetworkData().getScope(),
                    getAdNetworkData().getListener()
                )
                trackingHandler = tracker
                tracker.start(activity)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun resume() {
        loadConfig()
        // Order matters: the config is refreshed before the handler reloads its own settings.
        adViewHandler.reloadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        ReflectionUtils3.resolve(
            ReflectionId.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            config!!.getWebViewMdConfig().getActualMd(
                adViewHandler.getMediatorSdk(),
                AdFormat.REWARDED
            )
        ) { scrollableWebView ->
            webViewTracker.trackWebView(scrollableWebView)
        }
    }

    fun loadConfig() {
        // A hard cast: a missing or mismatched adapter throws, and in the constructor this fails
        // creation of the network.
        config = AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.ADMOB,
            AdFormat.REWARDED_INTERSTITIAL
        ) as AdMobRewardedInterstitialAdapter2
    }

    companion object {
        private fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {

            val secureSignalsConfig = PlayerParams(
                adNetworkSDK = AdSdk.ADMOB,
                adFormat = AdFormat.REWARDED_INTERSTITIAL,
                adLoader = adNetworkParams.coroutineScope,
                dynamicPollerConfig = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                networkReflectionFallbackId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString(),
            )

            val dynamicPlayerFallbackData = PlayerFallbackAdapter(
                secureSignalsConfig
            )

            val adLoader = FeaturesParams(
                adNetworkParams.adapterReference,
                adNetworkParams.coroutineScope,
                adNetworkSDK = AdSdk.ADMOB,
                nonSDKClassNamesForWaitingForViewabilityOnRenderEvent = listOf(
                    "com.google.android.gms.ads.AdActivity"
                ),
                adFormat = AdFormat.REWARDED_INTERSTITIAL,
                creativeDataExtractor = adNetworkParams.mediatorExtraData.mediatorSdk,
                mediationDataExtractor = adNetworkParams.mediatorExtraData.mediatorInfo,
                dynamicPlayerFallbackData = dynamicPlayerFallbackData,
            )

            return AdConfigHolder(adLoader)
        }
    }
}
