/*
 * Defers building the real network handler until a watched ad activity appears, then forwards
 * lifecycle, click and close calls to it. Construction registers onAdActivityDisplayed with the
 * ActivityDisplayTracker for the params' ad format and class-name list, and starts an
 * AdEventsHandler on the params' event bus. Both steps happen only when params are non-null. When
 * an activity is reported, adapterChooser builds currentAdapter from the params, and that handler
 * receives onAdLoaded and then onAdShown with the activity. Until then, lifecycle calls do nothing
 * and getAdResult reports UNKNOWN. release tears everything down and nulls every reference, after
 * which getNetworkParams throws.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat

class AdNetworkAdapter4(
    adNetworkTypeChooser: AdFactory?,
    adNetworkParams: AdNetworkParams?,
    displayActivityClassNameList: List<String>?
) : AdNetworkHandler {

    /**
     * Set to null by release; after that, onAdActivityDisplayed can no longer create a handler.
     */
    private var adapterChooser: AdFactory? = adNetworkTypeChooser
    private var adNetworkParams: AdNetworkParams? = adNetworkParams
    private var displayActivityClassNames: List<String>? = displayActivityClassNameList

    /**
     * Stays null until the first reported activity; each later report builds a new handler and
     * overwrites this one.
     */
    private var currentAdapter: AdNetworkHandler? = null
    private val activityDisplayHelper = ActivityDisplayTracker()

    private var viewabilityTracker: AdEventsHandler? = null

    init {
        adNetworkParams?.let {
            registerActivityCallback(
                it.mediatorExtraData.adFormat,
                displayActivityClassNames,
                this::onAdActivityDisplayed
            )
            // create gets an empty block; the handler is kept so release can free its resources.
            viewabilityTracker = AdEventsHandler(it.eventBus).apply { create { } }
        }
    }

    fun onAdActivityDisplayed(activity: Activity) {
        // If params or the chooser is null, for example after release, currentAdapter becomes null
        // and the apply block below is skipped.
        currentAdapter = adNetworkParams?.let { params ->
            adapterChooser?.create(params)
        }
        currentAdapter?.apply {
            onAdLoaded(activity)
            onAdShown(activity)
        }
    }


    override fun release() {
        clearDisplayTracking()
        viewabilityTracker?.releaseResources()
        viewabilityTracker = null
        currentAdapter?.release()
        currentAdapter = null
        adapterChooser = null
        adNetworkParams = null
        displayActivityClassNames = null
    }

    fun registerActivityCallback(
        adFormat: AdFormat,
        displayActivityClassNameList: List<String>?,
        onAdActivityDisplayed: (Activity) -> Unit
    ) {
        // The wrapper drops a null activity from the tracker instead of passing it on.
        activityDisplayHelper.configure(
            adFormat,
            displayActivityClassNameList,
            { it?.let(onAdActivityDisplayed) }
        )
    }

    override fun onAdShown(adNetworkView: Any?) {
        // Shown views go to the display tracker, not to currentAdapter.
        trackAdView(adNetworkView)
    }

    override fun onStart() {
        currentAdapter?.onStart()
    }

    fun trackAdView(adNetworkView: Any?) {
        activityDisplayHelper.onAdViewShown(adNetworkView)
    }

    override fun getAdResult(): AdResult {
        // UNKNOWN before any activity has been displayed, and again after release.
        return currentAdapter?.getAdResult() ?: AdResult(AdStateResult.UNKNOWN)
    }

    override fun getAdSdk(): AdSdk {
        // Falls back to NONE once the params have been released.
        return adNetworkParams?.mediatorExtraData?.adNetworkSdk ?: AdSdk.NONE
    }

    override fun onResume() {
        currentAdapter?.onResume()
    }

    override fun onPause() {
        currentAdapter?.onPause()
    }

    fun clearDisplayTracking() {
        activityDisplayHelper.release()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun getNetworkParams(): AdNetworkParams {
        // release sets the params to null, so any call after release throws.
        return adNetworkParams ?: throw IllegalStateException("AdNetworkParams is null. It may have been released.")
    }

    override fun onAdClicked() {
        currentAdapter?.onAdClicked()
    }

    override fun onAdClosed() {
        currentAdapter?.onAdClosed()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // Uses this adapter's own params, not currentAdapter's. It publishes the load event, then
        // reports the ad as not verified with reason AD_VALIDATED_ON_DISPLAY, passing the ad
        // object only if it is still alive.
        adNetworkParams?.eventBus?.publish(AdEvent.ON_AD_LOADED, adNetworkView)
        adNetworkParams?.let { params ->
            params.eventsBridge?.onAdNotVerified(
                params.mediatorExtraData.getAdObjectIfAlive(),
                params.mediatorExtraData.adFormat,
                params.mediatorExtraData.adNetworkSdk,
                params.mediatorExtraData.adUnitId,
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                params.publisherEvents
            )
        }
    }

    override fun onStop() {
        currentAdapter?.onStop()
    }

}
