/*
 * Adapts a loaded PANGLE rewarded ad to the shared adapter base. The companion builds the feature
 * and player setup passed to the superclass constructor. The instance then loads a
 * PangleRewardedConfig, which bindAd wraps in a PangleBannerTracker kept as adWrapper and which
 * toJson reads back as JSON. WebViews found in the ad view or in a displayed ad activity are
 * attached to verificationSession.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class PangleRewardedAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter2(
    adNetworkParams,
    createPlayerConfig(adNetworkParams), false
) {

    private var pangleConfig: PangleRewardedConfig? = null

    /**
     * The config is loaded before onAdRendered receives the ad, since bindAd builds no tracker
     * while pangleConfig is null.
     */
    init {
        loadConfig()
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        // The config's jsonMD value is used to find a WebView inside view, and a found one is
        // attached to verificationSession; view is returned unchanged either way.
        ReflectionUtils3.resolve(WebView::class.java, view, pangleConfig?.details?.jsonMD)?.let { verificationSession.attachView(it) }
        return view
    }

    override fun trackAdView(view: Any?) {
        super.trackAdView(view)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without mediator data, adWrapper keeps its old value. Without a config, the let yields
        // null and adWrapper is cleared.
        mediatorExtraData ?: return
        adWrapper = pangleConfig?.let { adConfig ->
            PangleBannerTracker(
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = AdType.REWARDED_AD_JSON,
                adFormat = AdFormat.REWARDED,
                metaDataExtractor = JsonDataParams(
                    pangleConfig = adConfig,
                    data = ReflectionId.PANGLE_JSON_REWARDED_DATA,
                    altData = ReflectionId.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA,
                    format = AdFormat.REWARDED
                ),
                classNameList = activityClassNames,
                eventBus = eventDispatcher,
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Listeners of ON_AD_PLAYER_DATA_READY receive the activity before its WebView is looked
        // up and attached.
        activity?.let { eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it) }
        ActivityUtils.findWebView(activity)?.let { verificationSession.attachView(it) }
    }

    /**
     * The data argument is ignored. The result is null unless adWrapper exists and its data holder
     * contains a JSONObject.
     */
    override fun toJson(data: Any?): JSONObject? {
        return adWrapper?.getDataHolder()?.data as? JSONObject
    }

    override fun transformAd(view: Any?): Any? {
        return view
    }

    /**
     * A tracker already built by bindAd keeps the config object it captured; only later bindAd
     * calls see the reloaded one.
     */
    fun onResumeConfig() {
        loadConfig()
    }

    private fun loadConfig() {
        // The as cast throws if the manager returns null or a config of another type.
        pangleConfig = AdConfigManager.getDefaultInstance()
            .getAdapter(
                AdSdk.PANGLE,
                AdFormat.REWARDED,
            ) as PangleRewardedConfig
    }

    companion object {
        private fun getActivityClassNames(): List<String> {
            return listOf(
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTAdActivity",
                "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity",
            )
        }

        /**
         * Lives in the companion because it is evaluated as a superclass constructor argument,
         * before any instance member exists. eventBus, scope and mediatorExtraData come from
         * adNetworkParams through with.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                with(adNetworkParams) {
                    FeaturesParams(
                        eventBus = eventBus,
                        coroutineScope = scope,
                        adSdk = AdSdk.PANGLE,
                        displayActivityClassNameList = getActivityClassNames(),
                        presentationAdFormat = AdFormat.REWARDED,
                        mediationSdk = mediatorExtraData.mediatorSdk,
                        adUnitId = mediatorExtraData.adUnitId,
                        createPlayerParams(adNetworkParams),
                    )
                }
            )
        }

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): MediaPlayerHolder {
            // Player data is extracted on Dispatchers.Default and callbacks are delivered on
            // Dispatchers.Main, both within the params' scope.
            return MediaPlayerHolder(PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.REWARDED,
                adDataType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.PANGLE_JSON_REWARDED_MEDIA_PLAYER,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            ))
        }
    }
}
