/*
 * The constructor builds the adapter config in the companion object, then handles the ad already
 * in the parameters. Later calls to bindAd replace adAdapter with an InterstitialImpression. When
 * the ad is displayed, it publishes player data and schedules a search for the ad's web view. On
 * close, and when the force-close limit is exceeded, it calls notifyShowComplete with the network
 * unit id before the base handling runs.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Rewarded controller for Unity VAST ads. Like the interstitial one, it tells Unity the show
 * completed before the ad is closed or force-closed.
 */
class VastAdapter(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createAdapter(adNetworkParams), false),
    UnityAdsShowListener {

    init {
        // This runs right after the superclass is built, so the ad in the parameters is handled
        // without waiting for a bindAd call.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both a view and extra data the existing adapter is kept.
        if (adView == null || mediatorExtraData == null) return
        // The controller is passed only if it is an AdDataExtractor; otherwise the impression gets
        // null.
        adAdapter = InterstitialImpression(
            adView,
            activityClassNames,
            mediatorExtraData,
            adNetworkParams.adController as? AdDataExtractor<Any>,
            eventDispatcher,
            adNetworkParams.adFlag
        )
    }

    override fun onForceCloseExceeded(value: Long?): Unit {
        notifyShowComplete(adNetworkParams.mediatorExtraData.networkUnitId)
        return super.onForceCloseExceeded(value)
    }

    /**
     * Player data is published before the web view search is scheduled.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        // A missing config, or one of another type, gives the web view search a depth of 0.
        val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED) as? UnityRewardedConfig
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                adNetworkParams.scope,
                ReflectionId.UNITY_REWARDED_WEBVIEW,
                activity,
                config?.wvConfig?.vastMD ?: 0,
                adBlockController,
                VastAdapter::class.java,
                "onAdDisplayed"
            )
        )
    }

    override fun onAdClosed() {
        notifyShowComplete(adNetworkParams.mediatorExtraData.networkUnitId)
        super.onAdClosed()
    }

    companion object {
        /**
         * It lives in the companion object because its result is a superclass constructor
         * argument, where no instance member can be called yet.
         */
        fun createAdapter(adNetworkParams: AdNetworkParams) = AdConfigHolder(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.UNITY,
                listOf(
                    "com.unity3d.services.ads.adunit.AdUnitActivity",
                    "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                ),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                PlayerFallbackAdapter(
                    PlayerParams(
                        AdSdk.UNITY,
                        AdFormat.REWARDED,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        ReflectionId.UNCACHEABLE,
                        playerConfigOwner = PlayerConfigOwner.AD
                    )
                )
            )
        )
    }
}
