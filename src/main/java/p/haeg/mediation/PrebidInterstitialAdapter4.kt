/*
 * Interstitial handler for Prebid VAST ads on BaseBannerAdNetwork. Its companion supplies an empty
 * activity class list and an ExoPlayerVolumeAdapter muter. init loads the InterstitialJsonConfig
 * from AdConfigManager, builds an InterstitialVideoTracker from the params and that config, then
 * passes the loaded ad to handleAdResult. On show, the live ad object is tracked, ON_AD_DISPLAYED
 * is published and the tracker loads the video. onResume reloads the config, and release cancels
 * the tracker's jobs.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdapter4(
    adNetworkParams: AdNetworkParams,
) : BaseBannerAdNetwork(
    adNetworkParams,
    createConfig(adNetworkParams),
    false
) {

    /**
     * Must be loaded before displayWrapper is built in init; it is assigned again on each
     * onResume.
     */
    private lateinit var interstitialConfig: InterstitialJsonConfig

    private var displayWrapper: InterstitialVideoTracker? = null

    companion object {
        private fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = PlayerParams(
                    adSdk = AdSdk.PREBID,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.PREBID_INTERSTITIAL_VAST_EXOPLAYER
                ).run { ExoPlayerVolumeAdapter(this) }
            ))
        }
    }


    init {
        // Must come first: the tracker constructor reads interstitialConfig, and reading it unset
        // would throw UninitializedPropertyAccessException.
        loadInterstitialConfig()
        displayWrapper = InterstitialVideoTracker(adNetworkParams, interstitialConfig)
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Intentionally empty: a displayed activity triggers nothing here.
     */
    override fun onAdActivityDisplayed(activity: Activity) {}

    override fun onResume() {
        super.onResume()
        loadInterstitialConfig()
    }

    override fun bindAd(adObject: Any?, adData: MediatorExtraData?) {
        // The cast throws ClassCastException if adController holds another type; a null adData
        // falls back to the params' extra data.
        adAdapter = BiddingAdRequest(
            bidding = PrebidBidding(adObject),
            displayActivityClassNames = activityClassNames,
            adDataHolder = adNetworkParams.adController as PrebidMetaDataExtractor,
            mediatorExtraData = adData ?: adNetworkParams.mediatorExtraData,
            adType = AdType.INTERSTITIAL_VAST,
            eventBus = eventDispatcher
        )
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }


    override fun release() {
        super.release()
        // Cancels the tracker's jobs after the base release, then drops the reference so a second
        // release skips this block.
        displayWrapper?.let {
            it.cancelJobs()
            displayWrapper = null
        }
    }

    fun loadInterstitialConfig() {
        // Throws ClassCastException if the manager returns a different config type for this SDK
        // and format.
        interstitialConfig =
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.PREBID, AdFormat.INTERSTITIAL) as InterstitialJsonConfig
    }

    override fun onAdShown(ad: Any?) {
        // Tracks the extra data's ad object if it is still alive, not the ad argument; the
        // argument goes to the event and the video tracker.
        trackAdView(adNetworkParams.mediatorExtraData.getAdObjectIfAlive())
        eventDispatcher.publish(AdEvent.ON_AD_DISPLAYED, ad)
        displayWrapper?.loadVideo(ad)
    }
}
