/*
 * Adapts a BidMachine interstitial to the banner-style network base. The companion builds the
 * feature set and a media player holder before the superclass is constructed, the init block then
 * handles the ad already loaded, and bindAd wraps a bound view in a BannerAdInstance. When the ad
 * activity is displayed, the base handling runs first and then ON_AD_PLAYER_DATA_READY is
 * published with that activity.
 */
package p.haeg.mediation

import android.app.Activity

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.Dispatchers

internal class   BidMachineInterstitialAdapter2(
    adNetworkParams: AdNetworkParams
) : BaseBannerAdNetwork(
    adNetworkParams,
    createAdPlayerWrapper(adNetworkParams),
    false
) {

    companion object {
        /**
         * Runs inside the superclass constructor call, so it may only use the params and not
         * instance state; two VAST activity class names under different packages are listed as
         * display activities.
         */
        fun createAdPlayerWrapper(adNetworkParams: AdNetworkParams) = run {
            val features = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf(
                    "com.explorestack.iab.vast.activity.VastActivity",
                    "io.bidmachine.iab.vast.activity.VastActivity"
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = createPlayerParams(adNetworkParams)
            )
            AdConfigHolder(features)
        }

        private fun createPlayerParams(adNetworkParams: AdNetworkParams) = run {
            // A config of another type makes the safe cast yield null, and the player holder is
            // then built without poller params.
            val bmConfig =
                AdConfigManager.getDefaultInstance()
                    .getAdapter(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? VastAdConfig
            // Built only when the config has a player poller; its initial delay, timeout and
            // multiplier are copied, and polling runs on the main dispatcher in the params' scope.
            val playerConfig = bmConfig?.playerPoller?.let {
                DynamicPollerParams(
                    initialDelay = it.initialDelayMS,
                    timeoutMillis = it.timeoutMS,
                    delayMultiplier = it.delayMultiplier,
                    scope = adNetworkParams.scope,
                    dispatcher = Dispatchers.Main,
                    cacheKey = "javaClassBm_Shared_Pref_key",
                    tag = "javaClass"
                )
            }
            // Player extraction runs on the default dispatcher while callbacks return on main; no
            // shared-pref key for stats is given.
            val playerHolder = MediaPlayerHolder(
                playerParams = PlayerParams(
                    adSdk = AdSdk.BID_MACHINE,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.BID_MACHINE_INTERSTITIAL_MEDIA_PLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    dynamicPollerParams = playerConfig
                )
            )
            playerHolder
        }
    }

    init {
        // Runs after the superclass constructor; the loaded ad is read through the weak reference
        // and may be null.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Binding needs both arguments and a controller that is an AdDataExtractor; otherwise
        // adAdapter is left unchanged.
        if (adView == null || mediatorExtraData == null) return
        val adController = adNetworkParams.adController as? AdDataExtractor<Any> ?: return

        val displayClassList = activityClassNames

        adAdapter = BannerAdInstance(
            adView,
            displayClassList,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            adController,
            eventDispatcher
        )

    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Published only after the base handling for the displayed activity has run.
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

}
