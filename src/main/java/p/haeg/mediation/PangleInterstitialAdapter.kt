/*
 * Tracks a Pangle interstitial for the ad quality engine. The constructor loads the Pangle
 * interstitial config from the shared config manager and then reports the loaded ad as rendered.
 * The companion builds the config passed to the superclass: the Pangle activity names that count
 * as the ad's display screens, and a media player holder for JSON player data. Binding wraps the
 * ad in a tracker whose JSON extractor uses the loaded config, and that tracker's data holder
 * later backs toJson. WebViews found by reflection on the ad view, or inside the display activity,
 * are attached to the verification session.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, buildAdapterConfig(adNetworkParams), false) {

    private var pangleConfig: PangleInterstitialConfig? = null

    init {
        // The config is loaded before onAdRendered so that pangleConfig is already set if that
        // call leads to binding or extraction.
        loadPangleConfig()
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(view: Any?, data: String?): Any? {
        // Resolves a WebView from the view along the config's jsonMD reflection path. With no
        // config or no match nothing is attached, and the view is still returned unchanged.
        ReflectionUtils3.resolve(WebView::class.java, view, pangleConfig?.details?.jsonMD)?.let { verificationSession.attachView(it) }
        return view
    }

    override fun trackAdView(view: Any?) {
        super.trackAdView(view)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        mediatorExtraData ?: return
        // With no loaded config adWrapper becomes null, and toJson then returns null.
        adWrapper = pangleConfig?.let {
            PangleBannerTracker(
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = AdType.INTERSTITIAL_AD_JSON,
                adFormat = AdFormat.INTERSTITIAL,
                metaDataExtractor = JsonDataParams(
                    pangleConfig = it,
                    data = ReflectionId.PANGLE_JSON_INTERSTITIAL_DATA,
                    altData = ReflectionId.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA,
                    format = AdFormat.INTERSTITIAL
                ),
                classNameList = activityClassNames,
                eventBus = eventDispatcher
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
        }
        // The display activity's own WebView is attached too, in addition to any WebView found
        // through extractAdData.
        ActivityUtils.findWebView(activity)?.let { verificationSession.attachView(it) }
    }

    override fun toJson(unWrappedAd: Any?): JSONObject? {
        // Returns the tracker's data only when it is a JSONObject; any other type, or a missing
        // wrapper, gives null.
        return adWrapper?.dataHolder?.data as? JSONObject
    }

    /**
     * Only re-reads the config. An adWrapper that already exists keeps the config object it was
     * built with.
     */
    fun reload() {
        loadPangleConfig()
    }

    override fun transformAd(unwrappedAdObject: Any?): Any? {
        return unwrappedAdObject
    }

    private fun loadPangleConfig() {
        // The lookup result is cast to the interstitial config type, so a result of any other type
        // throws a ClassCastException here.
        pangleConfig =
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as PangleInterstitialConfig
    }


    companion object PangleAdapterFactory {
        /**
         * Runs before the instance exists because its result goes to the superclass constructor,
         * so it can only draw on the params.
         */
        private fun buildAdapterConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.PANGLE,
                    displayActivityClassNameList = getActivityClassNames(),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createMediaPlayerParams(adNetworkParams)
                )
            )
        }

        /**
         * Fully qualified Pangle activity class names, passed as the display activity list in the
         * features params.
         */
        private fun getActivityClassNames(): List<String> {
            return listOf(
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTAdActivity",
                "com.bytedance.sdk.openadsdk.activity.TTInterstitialActivity",
                "com.bytedance.sdk.openadsdk.activity.TTInterstitialExpressActivity",
                "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity"
            )
        }


        private fun createMediaPlayerParams(adNetworkParams: AdNetworkParams): MediaPlayerHolder {
            // Player data is extracted on the default dispatcher, callbacks are delivered on the
            // main thread, and no shared preference key is given for stats.
            val params = PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.INTERSTITIAL,
                adDataType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = null,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            return MediaPlayerHolder(params)
        }
    }
}
