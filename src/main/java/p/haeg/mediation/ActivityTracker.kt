/*
 * Polls an activity for a WebView found by reflection, until it appears or the poll times out.
 * start builds a dynamic poller on the given scope from the settings' initial delay, timeout and
 * delay multiplier. Each non-null result goes to onViewFound. stop halts the current poller and
 * drops its reference.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import kotlinx.coroutines.CoroutineScope

/**
 * Polls an ad activity for the rewarded-interstitial tracking view, which appears only after the
 * activity starts. The lookup depth comes from trackerConfig and the polling from trackerSettings;
 * a found view goes to onViewFound.
 */
class ActivityTracker(
    private val trackerConfig: RefGenericConfigAdNetworksDetails,
    private val trackerSettings: RefDynamicPollerConfigAdNetworksDetails,
    private val scope: CoroutineScope,
    private val onViewFound: (WebView) -> Unit
) {
    private var loader: AdViewLoader<WebView>? = null

    fun start(activity: Activity?) {
        // A null activity starts nothing and leaves any existing loader untouched.
        if (activity == null) return
        // A new poller replaces the stored reference, so stop reaches only the latest one.
        loader = AdViewLoader.create2(
            DynamicPollerParams(
                trackerSettings.initialDelayMS,
                trackerSettings.timeoutMS,
                trackerSettings.delayMultiplier,
                scope,
                ReflectionId.ADMOB_REWARDED_INTERSTITIAL_TRACKING_VIEW.name,
                null
            ),
            {
                // The lookup runs on each poll, with the depth taken from trackerConfig.md.
                ReflectionUtils3.resolve(
                    ReflectionId.ADMOB_REWARDED_INTERSTITIAL_TRACKING_VIEW,
                    WebView::class.java,
                    activity,
                    trackerConfig.md
                )
            },
            { view -> view?.let(onViewFound) }
        )
    }

    fun stop() {
        // Safe to call with no loader, and calling it twice does nothing the second time.
        loader?.stop()
        loader = null
    }
}
