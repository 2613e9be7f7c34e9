/*
 * Wraps a loaded rewarded ad so the SDK can verify it and follow its display. Construction loads
 * the rewarded adapter config and then hands the loaded ad to handleAdResult. When onAdLoaded
 * finds no MRAID WebView, the ad is reported as not verified and the status turns to
 * WAIT_FOR_DIAGNOSING. The extraction is then tried again on the activity once it is displayed.
 * Each displayed activity is also published as ON_AD_PLAYER_DATA_READY.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class MolocoRewardedAd(
    adNetworkParams: AdNetworkParams
) : BaseBannerAdNetwork(
    adNetworkParams,
    createAdUnit(adNetworkParams),
    false
) {

    /**
     * Set in init before handleAdResult runs, so any path from there to sendEvent finds it loaded.
     */
    private lateinit var config: RewardedJsonConfig
    /**
     * Starts as DO_NOT_WAIT; only reportDisplayValidation changes it.
     */
    private var verificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        loadRewardedConfig()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Asks closeTracker to find the MRAID WebView in extractFrom, passing the config's md value or
     * 6 when it is null. The callback receives the WebView found, or null.
     */
    private fun sendEvent(extractFrom: Any, eventFunctionName: String = "onAdDisplayed", resultCallback: ((WebView?) -> Unit)? = null) {
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                adNetworkParams.scope,
                ReflectionId.MOLOCO_REWARDED_MRAID_WEBVIEW,
                extractFrom,
                config.adNetworkDetails.md ?: 6,
                adBlockController,
                MolocoRewardedAd::class.java,
                eventFunctionName,
                resultCallback
            )
        )
    }

    /**
     * The adapter is built only when the view and extra data are both present and adController is
     * an AdDataExtractor; otherwise adAdapter keeps its current value.
     */
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            val dataExtractor = adNetworkParams.adController as? AdDataExtractor<*>
            if (dataExtractor != null) {
                adAdapter = MolocoAdInstance(
                    adView,
                    activityClassNames,
                    AdFormat.REWARDED,
                    mediatorExtraData,
                    dataExtractor,
                    eventDispatcher
                )
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            // The retry on the activity happens only after an earlier extraction has failed.
            if (verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING) {
                sendEvent(activity)
            }
            eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
        }
    }

    override fun release() {
        adAdapter.release()
    }

    override fun getVerificationStatus() = verificationStatus

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        if (adNetworkView != null) {
            // A null WebView from the extraction is handled the same way as a null ad view.
            sendEvent(adNetworkView, "onAdLoaded", resultCallback = {
                if (it == null)  {
                    reportDisplayValidation()
                }
            })
        } else {
            reportDisplayValidation()
        }
    }

    private fun reportDisplayValidation() {
        // Set before the bridge is notified, so a later onAdActivityDisplayed tries the extraction
        // again.
        verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
        adNetworkParams.eventsBridge?.onAdNotVerified(
            adNetworkParams.mediatorExtraData.getAdObjectIfAlive(),
            AdFormat.REWARDED,
            AdSdk.MOLOCO,
            adNetworkParams.mediatorExtraData.getAdUnitId(),
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.publisherEvents
        )
    }

    private fun loadRewardedConfig() {
        // The cast throws if the config manager returns any other config type for this network and
        // format.
        config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MOLOCO, AdFormat.REWARDED) as RewardedJsonConfig
    }
    
    companion object {
        fun createAdUnit(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.MOLOCO,
                    listOf("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    adNetworkParams.mediatorExtraData.adUnitId,
                    createPlayerParams(adNetworkParams)
                )
            )
        }

        /**
         * Background work runs on Dispatchers.Default and UI work on Dispatchers.Main; the
         * preference key is built from the reflection id's name.
         */
        fun createPlayerParams(adNetworkParams: AdNetworkParams): ExoPlayerVolumeAdapter {
            return ExoPlayerVolumeAdapter(
                PlayerParams(
                    AdSdk.MOLOCO,
                    AdFormat.REWARDED,
                    AdDataType.MRAID,
                    adNetworkParams.scope,
                    ReflectionId.MOLOCO_REWARDED_EXOPLAYER,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    "${ReflectionId.MOLOCO_REWARDED_EXOPLAYER.name}Mraid_Pref_Key",
                    PlayerConfigOwner.AD
                )
            )
        }
    }
}
