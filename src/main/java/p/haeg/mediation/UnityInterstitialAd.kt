/*
 * Wraps a loaded Unity Ads interstitial as a network handler and listens for Unity show events.
 * The companion builds the features holder given to the base constructor, with two Unity activity
 * class names and a VAST player fallback adapter. The init block then passes the loaded ad and
 * mediator data to handleAdResult. When the ad activity appears, a player-data event is published
 * and a WebView extraction is scheduled on that activity. Both the normal close and the
 * force-close timeout call notifyShowComplete first, then the base handling.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class UnityInterstitialAd(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createAdapter(adNetworkParams), false),
    UnityAdsShowListener {

    init {
        // Runs after the base constructor, so the holder from createAdapter already exists here.
        this.handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either value is null, binding is skipped and adAdapter keeps whatever it held before.
        if (adView == null || mediatorExtraData == null) {
            return
        }

        adAdapter = InterstitialImpression(
            adView,
            activityClassNames,
            mediatorExtraData,
            adNetworkParams.adController as? AdDataExtractor<Any>,
            eventDispatcher,
            adNetworkParams.adFlag,
        )

    }

    override fun onAdShown(adInstance: Any?) {
        // Routes Unity's shown callback into the common displayed handling.
        onAdDisplayed(adInstance)
    }

    override fun onForceCloseExceeded(limitTimeout: Long?) = handleForceCloseExceeded(limitTimeout)

    /**
     * Unity is told the show completed first, so it closes its ad before the base handler runs.
     */
    fun handleForceCloseExceeded(limitTimeout: Long?) {
        notifyShowComplete(adNetworkParams.mediatorExtraData.networkUnitId)
        super.onForceCloseExceeded(limitTimeout)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        // Order: base handling first, then the player-data event, then scheduling the extraction
        // on the same activity.
        super.onAdActivityDisplayed(activity)

        eventDispatcher.publish(
            AdEvent.ON_AD_PLAYER_DATA_READY,
            activity
        )
        trackDisplay(activity)
    }


    fun trackDisplay(view: Any?) {
        // A null view schedules nothing. Here the caller always passes a non-null activity.
        if (view != null) {
            closeTracker.scheduleExtraction(
                WebViewExtractionRequest(
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    view,
                    UnityInterstitialAdapter.unityConfig?.wvConfig?.vastMD ?: 0,
                    adBlockController,
                    UnityInterstitialAd::class.java,
                    "onAdDisplayed"
                )
            )
        }
    }

    /**
     * Unity is told the show completed before the base close handling, as in the force-close path.
     */
    override fun onAdClosed() {
        notifyShowComplete(adNetworkParams.mediatorExtraData.networkUnitId)
        super.onAdClosed()
    }

    companion object Factory {
        fun createPlayer(adNetworkParams: AdNetworkParams): AdCallback {
            return PlayerFallbackAdapter(
                PlayerParams(
                    adSdk = AdSdk.UNITY,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.UNCACHEABLE,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }

        fun createAdapter(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.UNITY,
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    displayActivityClassNameList = listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                    ),
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createPlayer(adNetworkParams),
                )
            )
        }
    }
}
