/*
 * Builds a rewarded adapter for the MYTARGET network. The companion assembles the feature
 * parameters and picks a player tracker by SDK version, and each instance binds a metadata
 * extractor and an ad wrapper to the loaded ad. A rewarded config read from the config manager
 * sits in a companion field shared by every instance; it is loaded when the companion initializes
 * and reloaded by refresh. New players and extractors take whatever value that field holds when
 * they are created. Once an ad activity is shown with a video creative, a player-data-ready event
 * is published.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class MyTargetRewardedAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkAdapter2(adNetworkParams, createAdParams(adNetworkParams), false) {

    companion object {

        /**
         * Null when the config manager has no rewarded MYTARGET adapter or returns one that isn't
         * a RewardedConfig.
         */
        private var sharedInstance: RewardedConfig? = null

        init {
            loadSharedInstance()
        }

        private fun setSharedInstance(config: RewardedConfig?) {
            sharedInstance = config
        }

        fun getSharedInstance() = sharedInstance

        fun createAdParams(adNetworkParams: AdNetworkParams) = AdConfigHolder(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.MYTARGET,
                listOf("com.my.target.common.MyTargetActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                createAdPlayer(adNetworkParams) as? AdCallback,
            )
        )

        /**
         * With no registered adapter for the network, this falls back to the media player tracker;
         * a missing version is compared as an empty string.
         */
        fun createAdPlayer(adNetworkParams: AdNetworkParams) = AdapterVersionRegistry.adapters[AdSdk.MYTARGET]?.let {
            // SDK versions below 5.21.0 are read through the media player, later ones through ExoPlayer
            if (SdkUtils.compareVersions(it.getVersion().orEmpty(), "5.21.0") < 0) {
                MyTargetRewardedPlayer(
                    getSharedInstance(),
                    createPlayerParams(adNetworkParams, ReflectionId.MYTARGET_REWARDED_JSON_MEDIA_PLAYER)
                )
            } else {
                ExoPlayerVolumeTracker(
                    createPlayerParams(adNetworkParams, ReflectionId.MYTARGET_REWARDED_JSON_EXO_PLAYER)
                )
            }
        } ?: MyTargetRewardedPlayer(
            getSharedInstance(),
            createPlayerParams(adNetworkParams, ReflectionId.MYTARGET_REWARDED_JSON_MEDIA_PLAYER)
        )

        fun createPlayerParams(adNetworkParams: AdNetworkParams, reflectionId: ReflectionId) = PlayerParams(
            AdSdk.MYTARGET,
            AdFormat.REWARDED,
            AdDataType.JSON,
            adNetworkParams.scope,
            reflectionId,
            Dispatchers.Default,
            Dispatchers.Main,
            PAYLOAD_EXTRA_KEY,
            PlayerConfigOwner.AD
        )

        fun loadSharedInstance() {
            setSharedInstance(
                AdConfigManager.getDefaultInstance().getAdapter(
                    AdSdk.MYTARGET,
                    AdFormat.REWARDED
                ) as? RewardedConfig
            )
        }

        private const val PAYLOAD_EXTRA_KEY = "dm"
    }

    init {
        // Reports the loaded ad as rendered during construction, so the params must already carry
        // the loaded ad and mediator data.
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? = view

    override fun transformAd(view: Any?): Any? = null

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without a view or mediator data nothing is bound.
        if (adView == null || mediatorExtraData == null) return
        // The extractor is stored on the params and cast back from there for the wrapper; it
        // receives the shared config as it stands at this moment.
        adNetworkParams.adController = AdMetaDataExtractor(
            AdFormat.REWARDED,
            sharedInstance
        )
        adWrapper = MyTargetAdAdapter(
            adView,
            activityClassNames,
            AdFormat.REWARDED,
            mediatorExtraData,
            adNetworkParams.adController as AdMetaDataExtractor,
            eventDispatcher
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            (adWrapper.getDataHolder() as? AdMetaDataExtractor)?.getCreativeType()?.let { type ->
                if (type == CreativeType.VIDEO) {
                    // Published only when the wrapper's data holder is an AdMetaDataExtractor
                    // reporting a video creative, with the activity as payload.
                    eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
                }
            }
        }
    }

    /**
     * Reloads the companion field, so it affects every instance; extractors built earlier keep the
     * config object they were given.
     */
    fun refresh() {
        loadSharedInstance()
    }

    /**
     * Null when no wrapper is bound or its data isn't a JSONObject.
     */
    override fun toJson(data: Any?): JSONObject? = (adWrapper?.getDataHolder()?.getData() as? JSONObject)
}
