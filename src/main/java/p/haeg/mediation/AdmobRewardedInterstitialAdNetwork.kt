/*
 * Connects an AdMob rewarded interstitial to the banner pipeline of BaseBannerAdNetwork. The
 * companion builds the superclass config from the params before the instance exists; init then
 * loads the AdMob adapter config and processes the ad that is already loaded. bindAd sets up the
 * data extractor and adapter. When AdMob's ad activity appears, an ActivityTracker starts and
 * passes found views to adBlockController. onAdLoaded finds the ad WebView by reflection and
 * attaches it as well. Resuming reloads the config, and release stops the tracker.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AdmobRewardedInterstitialAdNetwork(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    /**
     * Set by loadConfig, whose hard cast throws unless the manager returns an AdMobAdapterBase;
     * onAdLoaded dereferences it with !!.
     */
    private var config: AdMobAdapterBase? = null
    /**
     * Exists only after the ad activity has been displayed with a config present.
     */
    private var trackingHandler: ActivityTracker? = null

    init {
        // Runs before handleAdResult so that callbacks reached from there can already read config.
        loadConfig()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun release() {
        // The tracker is stopped before the superclass release, so it no longer feeds views into
        // adBlockController.
        trackingHandler?.stop()
        trackingHandler = null
        super.release()
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val extractor = AdmobRewardedHandler(
            adNetworkParams.mediatorExtraData.mediatorSdk,
            AdFormat.REWARDED_INTERSTITIAL,
            ReflectionId.UNCACHEABLE,
            adNetworkParams.adListenerHolder
        )
        // The ad's data is read now and held by the params, where the verdict reads it.
        extractor.extractCreativeId(adView)
        // Registering the extractor as adController makes the same instance that read the creative
        // id available through the params.
        adNetworkParams.adController = extractor

        // Without mediator data adAdapter stays unassigned, and later handler calls depend on
        // the superclass having one.
        if (mediatorExtraData != null) {
            adAdapter = AdMobBannerAdapter(
                adContainerView = adView,
                classNames = activityClassNames,
                eventBus = eventDispatcher,
                adFormat = adFormat,
                mediatorExtraData = mediatorExtraData,
                metaDataExtractor = extractor as AdDataExtractor<Any>,
            )
        }
    }

    /**
     * Failures are logged and not propagated, so an error in tracking setup does not interrupt the
     * activity callback.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        try {
            super.onAdActivityDisplayed(activity)
            config?.let { adapter ->
                val tracker = ActivityTracker(
                    adapter.getTrackerConfig(),
                    adapter.getTrackerSettings(),
                    adNetworkParams.scope,
                    adBlockController::attachView
                )
                trackingHandler = tracker
                tracker.start(activity)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Only refreshes config; the superclass onResume is not called.
     */
    override fun onResume() {
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The WebView is looked up with the config's REWARDED metadata, not REWARDED_INTERSTITIAL,
        // and any match is attached to adBlockController.
        ReflectionUtils3.resolve(
            ReflectionId.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            config!!.webViewConfig.getActualMd(
                adAdapter.mediatorSdk,
                AdFormat.REWARDED
            )
        ) { scrollableWebView ->
            adBlockController.attachView(scrollableWebView)
        }
    }

    fun loadConfig() {
        config = AdConfigManager.getDefaultInstance().getAdapter(
            adNetworkParams.mediatorExtraData.adNetworkSdk,
            AdFormat.REWARDED_INTERSTITIAL
        ) as AdMobAdapterBase
    }

    companion object {
        /**
         * Lives in the companion because its result is a superclass constructor argument, so it
         * can use only the params and no instance state.
         */
        private fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {

            // The stats preference key is the ReflectionId's own string, so it matches the
            // reflection id used for the audio track.
            val secureSignalsConfig = PlayerParams(
                adSdk = adNetworkParams.mediatorExtraData.adNetworkSdk,
                adFormat = AdFormat.REWARDED_INTERSTITIAL,
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                sharedPrefKeyForStats = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString(),
            )

            val dynamicPlayerFallbackData = PlayerFallbackAdapter(
                secureSignalsConfig
            )

            // The listed class name is the activity whose display triggers onAdActivityDisplayed
            // for this format.
            val adLoader = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                adSdk = adNetworkParams.mediatorExtraData.adNetworkSdk,
                displayActivityClassNameList = listOf(
                    "com.google.android.gms.ads.AdActivity"
                ),
                presentationAdFormat = AdFormat.REWARDED_INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = dynamicPlayerFallbackData,
            )

            return AdConfigHolder(adLoader)
        }
    }
}
