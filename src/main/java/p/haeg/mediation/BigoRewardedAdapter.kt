/*
 * Tracks a Bigo rewarded ad that is shown through a mediation SDK. Building the superclass config
 * sets up feature params with the Bigo activity names and a VAST player muter. The constructor
 * then loads the rewarded config and handles the loaded ad. Binding wraps the ad in a Bigo adapter
 * only when the ad, the mediator data and the config are all present. When the ad activity
 * appears, a player-data event is published and a web view extraction is scheduled. The rewarded
 * config is state shared by binding and extraction, and reset refreshes it.
 */
package p.haeg.mediation

import android.app.Activity

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.Dispatchers

internal class BigoRewardedAdapter(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    /**
     * Holds the config last read by loadConfig; bindAd and reportDisplayed both depend on it.
     */
    private var rewardedConfig: BigoRewardedConfig? = null

    init {
        // The config is loaded first so that rewardedConfig is already set when the loaded ad is
        // handled on the next line.
        loadConfig()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdShown(adObject: Any?) {
        onAdDisplayed(adObject)
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adObject != null && mediatorExtraData != null) {
            // If the config is null, no adapter is created and adAdapter keeps its previous value.
            rewardedConfig?.let { rewardedConfig ->
                adAdapter =
                    BigoAdAdapter(
                        adObject,
                        activityClassNames,
                        AdFormat.REWARDED,
                        mediatorExtraData,
                        BigoAdDataProvider(
                            AdFormat.REWARDED,
                            rewardedConfig, BigoRefIdParams(
                                ReflectionId.BIGO_REWARDED_DATA
                            )
                        ),
                        eventDispatcher
                    )
            }
        }
    }


    override fun onAdActivityDisplayed(activity: Activity) {
        // Base handling runs first, then the player-data event is published for this activity, and
        // the activity itself is then used as creative data for extraction.
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        reportDisplayed(activity)
    }

    /**
     * Re-reads the rewarded config from the config manager, so later binds and extractions use the
     * current config.
     */
    fun reset() {
        loadConfig()
    }

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    private fun reportDisplayed(creativeData: Any?) {
        // Nothing is scheduled when there is no creative data.
        creativeData ?: return
        // The extraction depth is the config's wv md, and it falls back to 13 when the config, its
        // wv or its md is missing.
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                adNetworkParams.scope,
                ReflectionId.BIGO_REWARDED_WV,
                creativeData,
                rewardedConfig?.wv?.md
                    ?: 13,
                adBlockController,
                this@BigoRewardedAdapter::class.java,
                "onAdDisplayed"
            )
        )
    }

    private fun loadConfig() {
        // This is a non-null cast, so a null result or a config of another type throws here
        // instead of leaving rewardedConfig null.
        rewardedConfig =
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
    }

    companion object {
        /**
         * Names of the Bigo ad activity classes, passed into the feature params.
         */
        private fun getActivityClassNames(): List<String> {
            return listOf("sg.bigo.ads.api.AdActivity", "sg.bigo.ads.api.CompanionAdActivity")
        }

        /**
         * Lives in the companion because it is called in the superclass constructor arguments,
         * before any instance exists.
         */
        private fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BIGO_ADS,
                    getActivityClassNames(),
                    AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    createPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * The muter extracts VAST media with the BIGO_REWARDED_MEDIA id on the default dispatcher,
         * calls back on main, and stores its stats under that id's name.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): BigoPlayerMuter {
            return BigoPlayerMuter(
                PlayerParams(
                    AdSdk.BIGO_ADS,
                    AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.BIGO_REWARDED_MEDIA,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = ReflectionId.BIGO_REWARDED_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD,
                )
            )
        }
    }
}
