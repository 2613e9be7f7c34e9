package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Tracks Pangle interstitials. The adapter config is built from the same params before the base
 * class is constructed.
 */
class PangleInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, buildAdapterConfig(adNetworkParams), false) {

    private var pangleConfig: PangleInterstitialConfig? = null

    /**
     * The config has to load before setupAdView, since bindView and setMediaPlayerData read
     * pangleConfig.
     */
    init {
        loadPangleConfig()
        setupAdView(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    private fun applyTrackedClasses(set: MutableSet<String>?) {
        // A null set leaves the tracked classes unchanged.
        set ?: return
        activityTracker.setTrackedClasses(set)
    }

    override fun bindView(view: Any, data: String): Any? {
        ViewBinder.bind(view, pangleConfig?.details?.jsonMD) { applyTrackedClasses(it) }
        return view
    }

    override fun prepareView(view: Any) {
        notifyTracker(view)
    }

    override fun setMediaPlayerData(adView: Any, mediatorExtraData: MediatorExtraData?) {
        mediatorExtraData ?: return
        // Without a Pangle config, adController becomes null and getAdJsonData returns null.
        adController = pangleConfig?.let {
            PangleBannerTracker(
                mediatorExtraData = mediatorExtraData,
                nativeFormat = AdType.INTERSTITIAL_AD_JSON,
                adFormat = AdFormat.INTERSTITIAL,
                jsonDataParams = JsonDataParams(
                    nativeFormats = it,
                    jsonDataField = AdDataKey.PANGLE_JSON_INTERSTITIAL_DATA,
                    fallbackDataField = AdDataKey.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA,
                    adFormat = AdFormat.INTERSTITIAL
                ),
                trackedClassNames = adConfigHolder?.featuresParams?.displayActivityClassNameList,
                eventBus = getEventBus()
            )
        }
    }

    override fun onActivityReady(activity: Activity?) {
        super.onActivityReady(activity)
        // The event is only published for a non-null activity. The tracker's reference is set
        // either way.
        activity?.let {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
        }
        activityTracker.setActivityRef(activity.weakRef())
    }

    override fun getAdJsonData(unWrappedAd: Any): JSONObject? {
        adController?.nativeFormat?.let {
            adView?.setAdInfo(it)
        }
        // Null when there is no controller or the extracted data is not a JSONObject.
        return adController?.metaDataExtractor?.data as? JSONObject
    }

    override fun reload() {
        super.reload()
        // Fetches the config again so that later binds use the current config.
        loadPangleConfig()
    }

    override fun getViewWrapper(unwrappedAdObject: Any): Any {
        return unwrappedAdObject
    }

    private fun loadPangleConfig() {
        // The cast is non-nullable. A missing or non-Pangle config therefore throws instead of
        // leaving pangleConfig null.
        pangleConfig =
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as PangleInterstitialConfig
    }


    companion object PangleAdapterFactory {
        private fun buildAdapterConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    mediatorSdk = AdSdk.PANGLE,
                    displayActivityClassNameList = getActivityClassNames(),
                    adFormat = AdFormat.INTERSTITIAL,
                    adapterSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitKey = adNetworkParams.mediatorExtraData.adUnitKey,
                    mediaPlayerParams = createMediaPlayerParams(adNetworkParams)
                )
            )
        }

        /**
         * Pangle full-screen activities. Showing one of these is treated as the ad being
         * displayed.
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
            // Player data is searched in the JSON response under the interstitial media-player
            // key. The player config is owned by the ad, not supplied here.
            val params = PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.INTERSTITIAL,
                adResponseType = AdDataType.JSON,
                scope = adNetworkParams.scope,
                searchClassId = AdDataKey.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                defaultDispatcher = Dispatchers.Default,
                mainDispatcher = Dispatchers.Main,
                playerConfig = null,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            return MediaPlayerHolder(params)
        }
    }
}
