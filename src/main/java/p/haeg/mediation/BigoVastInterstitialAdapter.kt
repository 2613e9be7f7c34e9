/*
 * createConfig runs as the superclass argument. It names the Bigo interstitial activities and a
 * BigoPlayerMuter with its own media reflection id and stats key. init reads the interstitial
 * config and then passes the loaded ad on. When an activity is displayed, listeners are told and a
 * WebView extraction is scheduled on the close tracker.
 */
package p.haeg.mediation

import android.app.Activity

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.Dispatchers

/**
 * Handles a Bigo interstitial whose response is VAST. The factory has already read the ad into
 * the extractor held by the params, so bindAd only wraps it.
 */
internal class BigoVastInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    /**
     * Assigned once in init and read later in onAdActivityDisplayed; null when the config is
     * missing or is not an InterstitialAdConfig2.
     */
    private var interstitialConfig: InterstitialAdConfig2? = null

    init {
        // The config is read before handleAdResult, whose bindAd and later callbacks use it.
        interstitialConfig =
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL) as? InterstitialAdConfig2
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adObject == null || mediatorExtraData == null) return
        // Without the factory's extractor no tracker is built.
        val extractor = adNetworkParams.adController as? AdDataExtractor<Any> ?: return
        adAdapter = BigoAdAdapter(
            adObject,
            activityClassNames,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            extractor,
            eventDispatcher
        )
    }

    /**
     * Player listeners get the activity first; then the activity's WebView is searched for.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        // The depth is interstitialConfig.wv.md when all of these are present, and otherwise 7;
        // for example, a config with no wv section gives 7.
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                adNetworkParams.scope,
                ReflectionId.BIGO_INTERSTITIAL_WV,
                activity,
                interstitialConfig?.wv?.md ?: 7,
                adBlockController,
                BigoVastInterstitialAdapter::class.java,
                "onAdActivityDisplayed"
            )
        )
    }

    companion object {
        /**
         * The activity names are shared with BigoInterstitialAdapter, so both watch the same
         * activities; the stats key is the name of the media reflection id.
         */
        private fun createConfig(adNetworkParams: AdNetworkParams) = AdConfigHolder(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.BIGO_ADS,
                BigoInterstitialAdapter.getActivityClassNames(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                BigoPlayerMuter(
                    PlayerParams(
                        AdSdk.BIGO_ADS,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        ReflectionId.BIGO_INTERSTITIAL_MEDIA,
                        sharedPrefKeyForStats = ReflectionId.BIGO_INTERSTITIAL_MEDIA.name,
                    )
                )
            )
        )
    }
}
