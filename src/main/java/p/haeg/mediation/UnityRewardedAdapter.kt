package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class UnityRewardedAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createRewardedParams(adNetworkParams), false), AdUnitIdApplier {

    init {
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdView(view: Any) = null

    override fun resolveAdObject(view: Any, adContent: String) = view

    override fun onAdViewReady(view: Any?) {
        handleAdView(view)
    }

    override fun attachAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            // The display controller is replaced only when an existing extractor can be carried
            // over; otherwise the old one stays.
            val extractor = adDisplayController?.extractor as? AdDataExtractor<*>
            if (extractor != null) {
                adDisplayController = AdDisplayState(
                    adView,
                    adConfigHolder?.featuresParams?.displayActivityClassNameList,
                    mediatorExtraData,
                    eventBus,
                    extractor,
                    adNetworkParams.adFlag
                )
            }
        }
    }

    override fun setTimeout(value: Long?) {
        applyLimitTimeout(value)
    }

    private fun applyLimitTimeout(value: Long?) {
        // The placement id is applied before the base timeout logic runs.
        applyAdUnitId(adNetworkParams.mediatorExtraData.placementId)
        super.setTimeout(value)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // The player data event is published before WebView extraction is scheduled for the
        // activity.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        notifyAdDisplayed(activity)
    }

    private fun notifyAdDisplayed(from: Any?) {
        if (from == null) return
        webViewExtractor.scheduleExtraction(
            WebViewExtractionRequest(
                scope = adNetworkParams.scope,
                videoCacheType = ReflectionId.UNITY_REWARDED_WEBVIEW,
                from = from,
                pollingIntervalMs = sharedConfig?.wvConfig?.jsonMD ?: 0,
                displayController = adController,
                adClass = this::class.java,
                adShowMethodName = "onAdDisplayed"
            )
        )
    }

    override fun showAd() {
        // The placement id is applied before the base class shows the ad.
        applyAdUnitId(adNetworkParams.mediatorExtraData.placementId)
        super.showAd()
    }

    override fun extractJson(data: Any): JSONObject? {
        return adDisplayController?.extractor?.data as? JSONObject
    }

    override fun updateConfig() {
        // The instance config is refreshed first, then the shared companion config.
        super.updateConfig()
        loadConfig()
    }

    companion object {
        /**
         * Shared by all instances; loaded once when the companion initializes and replaced by
         * updateConfig.
         */
        private var sharedConfig: UnityRewardedConfig? = null

        init {
            loadConfig()
        }

        private fun loadConfig() {
            val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED)
            // The hard cast throws if the manager returns another config type.
            setSharedConfig(config as UnityRewardedConfig)
        }

        fun setSharedConfig(config: UnityRewardedConfig?) {
            sharedConfig = config
        }

        /**
         * Builds the [AdConfigHolder] for this adapter type.
         */
        private fun createRewardedParams(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    sdk = AdSdk.UNITY,
                    displayActivityClassNameList = listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                    ),
                    adFormat = AdFormat.REWARDED,
                    adNetwork = adNetworkParams.mediatorExtraData.mediatorSdk,
                    (adNetworkParams.mediatorExtraData.adUnitId),
                    adCallback = createDataProvider(adNetworkParams)
                )
            )
        }

        /**
         * Creates the player data provider for this adapter type.
         */
        private fun createDataProvider(adNetworkParams: AdNetworkParams) = DefaultDataProvider(
            PlayerParams(
                adSdk = AdSdk.UNITY,
                adFormat = AdFormat.REWARDED,
                adDataType = AdDataType.JSON,
                scope = adNetworkParams.scope,
                ReflectionId.UNCACHEABLE,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD,
                null
            )
        )
    }
}
