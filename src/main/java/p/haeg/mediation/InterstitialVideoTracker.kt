/*
 * Finds a Prebid InterstitialVideo and publishes it on the event bus, first as player data ready
 * and then as dialog displayed. loadVideo first searches the foreground activity for up to one
 * second. If that finds nothing, it reads the video through private fields of the given ad view on
 * the main thread. As a last step it resolves the video from that view with a 40-second limit. The
 * three stage jobs are kept in fields so that cancelJobs can stop whichever stage is running.
 */
package p.haeg.mediation

import android.os.Looper
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.prebid.mobile.api.rendering.InterstitialView
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * Tracks and displays interstitial video dialogs
 */
class InterstitialVideoTracker(
    private val adNetworkParams: AdNetworkParams,
    private val config: InterstitialJsonConfig?
) {
    /**
     * The jobs are, in order of launch, the activity search, the hop to the main thread and the
     * timed lookup on the view.
     */
    private var videoJob: Job? = null
    private var dialogJob: Job? = null
    private var timeoutJob: Job? = null

    /**
     * pollInterval bounds the activity search in loadVideo, and timeout bounds
     * fetchVideoWithTimeout.
     */
    private val pollInterval: Duration = 1.seconds
    private val timeout: Duration = 40.seconds

    /**
     * Each job is cancelled and then cleared, and a job that is already null is skipped.
     */
    fun cancelJobs() {
        videoJob?.cancel()
        videoJob = null

        dialogJob?.cancel()
        dialogJob = null

        timeoutJob?.cancel()
        timeoutJob = null
    }

    private fun showOnMainThread(adBaseView: Any?) {
        // Calls from the main looper run at once. Other threads launch on Dispatchers.Main, where
        // ensureActive stops the work if it was cancelled before it started.
        return if (Looper.myLooper() == Looper.getMainLooper()) {
            displayVideo(adBaseView)
        } else {
            dialogJob = adNetworkParams.scope.launch(Dispatchers.Main) {
                ensureActive()
                displayVideo(adBaseView)
            }
        }
    }

    private fun showDialog(
        dialog: Any?,
        isCoroutineActive: () -> Boolean = { true }
    ) {
        // A null dialog or an inactive coroutine publishes nothing. The default predicate is
        // always true, for callers that run outside a coroutine.
        if (isCoroutineActive() && dialog != null) {
            adNetworkParams.eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, dialog)
            adNetworkParams.eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
        }
    }

    /**
     * Fetches video with a timeout
     */
    private fun fetchVideoWithTimeout(
        adBaseView: Any?,
        onResult: (Any?) -> Unit
    ) {
        timeoutJob = adNetworkParams.scope.launch(Dispatchers.Main) {
            // Gives null when the limit passes, and that null still reaches onResult, where
            // showDialog ignores it.
            val result = withTimeoutOrNull(timeout) {
                ensureActive()
                ReflectionUtils3.resolve(
                    refId = ReflectionId.PREBID_INTERSTITIAL_VAST_DIALOG,
                    targetClassToCast = InterstitialVideo::class.java,
                    classFromWhichToExtract = adBaseView,
                    md = config?.getInterstitialDetails()?.vastMD
                )
            }
            // Checked again so that a job cancelled during resolution delivers no result.
            ensureActive()
            onResult(result)
        }
    }

    fun loadVideo(
        adBaseView: Any?
    ) {
        // When the Prebid InterstitialVideo class cannot be loaded, nothing is launched and no
        // event is published.
        if (AdUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            // Runs on the scope's own dispatcher, which is why showOnMainThread later checks the
            // looper.
            videoJob = adNetworkParams.scope.launch {
                val result = withTimeoutOrNull(pollInterval) {
                    val activity =
                        ForegroundActivityManager.getForegroundActivity() ?: ReflectionUtils2.getCurrentActivity()
                    // Unlike the timed lookup, this one passes no refId and falls back to 3 when
                    // the config has no vastMD.
                    ReflectionUtils3.resolve(
                        targetClassToCast = InterstitialVideo::class.java,
                        classFromWhichToExtract = activity,
                        md = config?.getInterstitialDetails()?.vastMD ?: 3
                    )
                }

                if (result != null) {
                    // isActive is read inside this coroutine, so a job cancelled after the search
                    // publishes nothing.
                    showDialog(result, isCoroutineActive = { isActive })
                } else {
                    showOnMainThread(adBaseView)
                }
            }
        }
    }

    private fun displayVideo(
        view: Any?
    ) {
        // The field walk comes first, and the timed reflection lookup starts only when it yields
        // null.
        val video = findVideo(view)
        if (video != null) {
            showDialog(video)
        } else {
            fetchVideoWithTimeout(view) { result ->
                showDialog(result)
            }
        }
    }

    fun findVideo(
        view: Any?
    ) = runSafely {
        // Both Prebid classes must be loadable before the chain interstitialController,
        // bidInterstitialView, interstitialVideo is read. A null at any link, including a null
        // view, gives null.
        if (AdUtils.isClassAvailable("org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface") &&
            AdUtils.isClassAvailable("org.prebid.mobile.api.rendering.InterstitialView")
        ) {
            val pmici = view?.let {
                ReflectionUtils2.getFieldValue(
                    it,
                    "interstitialController",
                    PrebidMobileInterstitialControllerInterface::class.java
                )
            }
            val interstitialView = pmici?.let {
                ReflectionUtils2.getFieldValue(
                    it,
                    "bidInterstitialView",
                    InterstitialView::class.java
                )
            }
            interstitialView?.let {
                ReflectionUtils2.getFieldValue(
                    it,
                    "interstitialVideo",
                    InterstitialVideo::class.java
                )
            }
        } else null
    }
}
