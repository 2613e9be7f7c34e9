/*
 * Adapts a Unity rewarded ad to the shared AdNetworkAdapter2 flow, with feature settings from
 * createRewardedParams: the two Unity display activities, the mediator's ids and a JSON player
 * data provider. Construction renders the loaded ad at once, and bindAd wraps it in an
 * InterstitialImpression when the ad controller can extract data. When the ad activity appears,
 * the adapter publishes a player-data event and schedules a WebView extraction. Closing or
 * exceeding the duration first calls notifyShowComplete with the network unit id. A companion
 * config shared by every instance supplies the WebView JSON setting and is reloaded on release.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class UnityRewardedAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createRewardedParams(adNetworkParams), false), UnityAdsShowListener {

    init {
        // Rendering happens while the adapter is constructed, using the ad and the extra data
        // taken from the params.
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * No transformed view is produced, and extractAdData hands back the view unchanged.
     */
    override fun transformAd(view: Any?) = null

    override fun extractAdData(view: Any?, adContent: String?) = view

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            // A null ad or extra data, or a controller that is not an AdDataExtractor, leaves
            // adWrapper as it was.
            val extractor = adNetworkParams.adController as? AdDataExtractor<Any>
            if (extractor != null) {
                adWrapper = InterstitialImpression(
                    adView,
                    activityClassNames,
                    mediatorExtraData,
                    extractor,
                    eventDispatcher,
                    adNetworkParams.adFlag
                )
            }
        }
    }

    override fun onDurationExceeded(value: Long?) {
        applyLimitTimeout(value)
    }

    private fun applyLimitTimeout(value: Long?) {
        // Unity is told the show completed before the base timeout logic runs.
        notifyShowComplete(adNetworkParams.mediatorExtraData.networkUnitId)
        super.onDurationExceeded(value)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The base handling runs first, then the event is published with the activity, then the
        // extraction is scheduled.
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        notifyAdDisplayed(activity)
    }

    private fun notifyAdDisplayed(from: Any?) {
        // A null source skips scheduling.
        if (from == null) return
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                adNetworkParams.scope,
                ReflectionId.UNITY_REWARDED_WEBVIEW,
                from,
                sharedConfig?.wvConfig?.jsonMD ?: 0,
                verificationSession,
                this::class.java,
                "onAdDisplayed"
            )
        )
    }

    override fun onAdClosed() {
        // Unity is told the show completed before the base class closes the ad.
        notifyShowComplete(adNetworkParams.mediatorExtraData.networkUnitId)
        super.onAdClosed()
    }

    override fun toJson(data: Any?): JSONObject? {
        // The data argument is ignored. The JSON comes from the wrapper's data holder and is null
        // when there is no wrapper or the data is not a JSONObject.
        return adWrapper?.getDataHolder()?.getData() as? JSONObject
    }

    override fun release() {
        // The instance is released first, then the shared companion config is reloaded.
        super.release()
        loadConfig()
    }

    companion object {
        /**
         * Shared by all instances; loaded once when the companion initializes and replaced by
         * release.
         */
        private var sharedConfig: UnityRewardedConfig? = null

        /**
         * Runs once, on first use of the companion, so instances created before any release share
         * the config loaded then.
         */
        init {
            loadConfig()
        }

        private fun loadConfig() {
            val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED)
            // A null or differently typed config makes this cast throw.
            setSharedConfig(config as UnityRewardedConfig)
        }

        /**
         * Public, so the shared config can be replaced or cleared with null from outside, and
         * every instance sees the change.
         */
        fun setSharedConfig(config: UnityRewardedConfig?) {
            sharedConfig = config
        }

        /**
         * Builds the [AdConfigHolder] for this adapter type.
         */
        private fun createRewardedParams(adNetworkParams: AdNetworkParams): AdConfigHolder {
            // The unnamed argument after mediationSdk is the mediator's ad unit id.
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.UNITY,
                    displayActivityClassNameList = listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                    ),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    (adNetworkParams.mediatorExtraData.adUnitId),
                    playerMuter = createDataProvider(adNetworkParams)
                )
            )
        }

        /**
         * Creates the player data provider for this adapter type.
         */
        private fun createDataProvider(adNetworkParams: AdNetworkParams) = PlayerFallbackAdapter(
            PlayerParams(
                adSdk = AdSdk.UNITY,
                adFormat = AdFormat.REWARDED,
                adDataType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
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
