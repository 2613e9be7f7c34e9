package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Rewarded adapter for Pangle whose data arrives as JSON; it has no parent view and is driven by
 * the listed full screen activities.
 */
internal class PangleRewardedAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter2(
    adNetworkParams,
    playerConfig = createPlayerConfig(adNetworkParams), hasParent = false
) {

    private var pangleConfig: PangleRewardedConfig? = null

    /**
     * The config must be loaded before loading starts, because buildPlayerData builds no tracker
     * while pangleConfig is null.
     */
    init {
        loadConfig()
        loadWithRetry(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    private fun updateSet(set: Set<String>?) {
        // A null set from the binder leaves the dispatcher's current set unchanged.
        if (set == null) return
        eventDispatcher.updateSet(
            set
        )
    }

    override fun prepareView(view: Any?, adContent: String?): Any? {
        ViewBinder.bind(
            view = view,
            dataModel = pangleConfig?.getAdNetworkDetails()?.jsonMD,
            onSetChanged = ::updateSet
        )
        return view
    }

    override fun onViewAttached(view: Any?) {
        notifyTracker(view)
    }

    override fun buildPlayerData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without extra data no tracker is built, and the previous tracker is kept.
        mediatorExtraData ?: return
        tracker = pangleConfig?.let { adConfig ->
            PangleBannerTracker(
                mediatorExtraData = mediatorExtraData,
                dataType = AdType.REWARDED_AD_JSON,
                format = AdFormat.REWARDED,
                dataHolder = JsonDataParams(
                    pangleConfig = adConfig,
                    data = ReflectionId.PANGLE_JSON_REWARDED_DATA,
                    altData = ReflectionId.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA,
                    format = AdFormat.REWARDED
                ),
                activityOverrides = playerConfig?.features?.activityClassNames,
                eventBus,
            )
        }
    }

    override fun onActivityCreated(activity: Activity?) {
        super.onActivityCreated(activity)
        // Data ready is published only for a non-null activity, while the dispatcher always gets
        // the reference, even one wrapping null.
        activity?.let { eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it) }
        eventDispatcher.setActivityRef(activity.weakRef())
    }

    override fun extractJson(data: Any): JSONObject? {
        // Returns the tracker's held data rather than parsing the argument; null when there is no
        // tracker or the data is not a JSONObject.
        return tracker?.getDataHolder()?.data as? JSONObject
    }

    override fun wrapView(view: Any?): Any? {
        return view
    }

    override fun onResumeConfig() {
        super.onResumeConfig()
        // Reloaded on resume so that a changed config applies to trackers built later.
        loadConfig()
    }

    private fun loadConfig() {
        // A hard cast: a missing or different adapter config throws here instead of leaving the
        // field null.
        pangleConfig = AdConfigManager.getDefaultInstance()
            .getAdapter(
                adSdk = AdSdk.PANGLE,
                format = AdFormat.REWARDED,
            ) as PangleRewardedConfig
    }

    companion object {
        /**
         * Activities in which the Pangle SDK shows rewarded content; they are matched by class
         * name.
         */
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

        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                with(adNetworkParams) {
                    FeaturesParams(
                        eventBus = eventBus,
                        scope = scope,
                        sdk = AdSdk.PANGLE,
                        activityClassNames = getActivityClassNames(),
                        format = AdFormat.REWARDED,
                        mediatorSdk = mediatorExtraData.mediatorSdk,
                        mediatorAdUnit = mediatorExtraData.adUnitId,
                        createPlayerParams(adNetworkParams),
                    )
                }
            )
        }

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): MediaPlayerHolder {
            return MediaPlayerHolder(PlayerParams(
                adSdk = AdSdk.PANGLE,
                format = AdFormat.REWARDED,
                dataType = AdDataType.JSON,
                scope = adNetworkParams.scope,
                mediaPlayerConfig = ReflectionId.PANGLE_JSON_REWARDED_MEDIA_PLAYER,
                backgroundDispatcher = Dispatchers.Default,
                foregroundDispatcher = Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            ))
        }
    }
}
