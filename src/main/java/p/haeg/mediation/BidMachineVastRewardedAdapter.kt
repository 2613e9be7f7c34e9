/*
 * createConfig runs as the superclass argument and gives the base the two VAST activity class
 * names and a MediaPlayerHolder. The init block then passes the params' loaded ad and mediator
 * data to handleAdResult. When one of the activities is shown, onAdActivityDisplayed publishes
 * ON_AD_PLAYER_DATA_READY with that activity on the event dispatcher.
 */
package p.haeg.mediation

import android.app.Activity

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.Dispatchers

/**
 * Watches one BidMachine rewarded ad with VAST markup: display is told by the VAST activity, and
 * the video's media player is found and muted.
 */
internal class BidMachineVastRewardedAdapter(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    init {
        // Running this in init means building the adapter is enough to start handling the ad; no
        // later call supplies it.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Needs both arguments and the extractor the factory stored on the params.
     */
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) return
        // Only the raw type is checked here. If adController is not an extractor, adAdapter is
        // left unchanged and nothing is tracked.
        val extractor = adNetworkParams.adController as? AdDataExtractor<*> ?: return
        adAdapter = BannerAdInstance(
            adView,
            activityClassNames,
            AdFormat.REWARDED,
            mediatorExtraData,
            extractor,
            eventDispatcher
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // This is published after super, so the base handling of the activity has run before
        // player listeners receive it.
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    companion object {
        /**
         * This runs before the instance exists, so it may use only the params. The two class names
         * cover both package names under which the VAST activity can appear.
         */
        private fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BID_MACHINE,
                    listOf(
                        "com.explorestack.iab.vast.activity.VastActivity",
                        "io.bidmachine.iab.vast.activity.VastActivity"
                    ),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    createPlayerMuter(adNetworkParams)
                )
            )
        }

        /**
         * The media player is polled for only when the rewarded config has a poller config.
         */
        private fun createPlayerMuter(adNetworkParams: AdNetworkParams): MediaPlayerHolder {
            // The cast gives null when the BidMachine rewarded config is missing or is not a
            // VastAdConfig; pollerParams is then null too.
            val config = AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? VastAdConfig
            val pollerParams = config?.playerPoller?.let {
                DynamicPollerParams(
                    it.initialDelayMS,
                    it.timeoutMS,
                    it.delayMultiplier,
                    adNetworkParams.scope,
                    null,
                    null
                )
            }
            // Unlike the Bigo interstitial, this uses ReflectionId.UNCACHEABLE and passes no stats
            // key; pollerParams may be null here.
            return MediaPlayerHolder(
                PlayerParams(
                    AdSdk.BID_MACHINE,
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    pollerParams
                )
            )
        }
    }
}
