/*
 * Sets up a Moloco interstitial handler on the banner ad network base. The companion builds an
 * AdConfigHolder whose features name two Moloco activity classes as display activities and attach
 * an ExoPlayer volume adapter configured for VAST interstitials. The init reads the Moloco config
 * from AdConfigManager and passes the already loaded ad and mediator data to handleAdResult.
 * bindAd wraps the ad in a MolocoAdInstance, and onAdActivityDisplayed publishes the shown
 * activity as player data.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * buildAdHandler runs in the superclass constructor arguments, so it can use only adNetworkParams,
 * before this class's init block runs.
 */
class MolocoInterstitialAdapter3(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, buildAdHandler(adNetworkParams), false) {

    private var sdkInstance: MolocoConfig? = null

    init {
        loadMolocoConfig()
        handleAdResult(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
        )
    }

    companion object {
        private fun buildAdHandler(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MOLOCO,
                    displayActivityClassNameList = listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                    ),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = buildPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * Player extraction runs on Dispatchers.Default and callbacks run on Main; the stats key
         * is built from the reflection id name, giving MOLOCO_INTERSTITIAL_EXOPLAYER_Pref_Key.
         */
        private fun buildPlayerConfig(adNetworkParams: AdNetworkParams): ExoPlayerVolumeAdapter {
            val reflectionId = ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER
            return ExoPlayerVolumeAdapter(
                PlayerParams(
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = reflectionId,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = reflectionId.name + "_Pref_Key",
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
    }

    /**
     * A null ad or null mediator data returns without binding, and if adController is not an
     * AdDataExtractor, adAdapter is left unchanged.
     */
    override fun bindAd(adUnit: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adUnit == null || mediatorExtraData == null) {
            return
        }
        runSafely {
            val safeAd = adNetworkParams.adController as? AdDataExtractor<*> ?: return@runSafely
            adAdapter = MolocoAdInstance(
                ad = adUnit,
                classNameList = activityClassNames,
                adFormat = AdFormat.INTERSTITIAL,
                mediatorExtraData = mediatorExtraData,
                extractor = safeAd,
                eventBus = eventDispatcher
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Publishes after the base handling and passes the activity itself as the event data.
        eventDispatcher.publish(
            event = AdEvent.ON_AD_PLAYER_DATA_READY,
            data = activity
        )
    }

    /**
     * Re-reads the Moloco interstitial config so later work sees the current AdConfigManager
     * state.
     */
    fun onAdReset() {
        loadMolocoConfig()
    }

    /**
     * The verification status is always DO_NOT_WAIT for this ad network.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * The safe cast leaves sdkInstance null when the registered adapter is not a MolocoConfig.
     */
    private fun loadMolocoConfig() {
        sdkInstance = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as? MolocoConfig
    }
}
