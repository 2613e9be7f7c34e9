/*
 * Reports, through onAdActivityDisplayed, the activity in which a full-screen ad is shown, if its
 * class is in a configured list. configure must run first: until adFormat is full-screen and at
 * least one listed class is available, onAdViewShown does nothing. The activity is taken from the
 * shown view if it is one, otherwise from the current foreground activity. Failing that, the
 * tracker subscribes to foreground-activity changes and reports the first matching activity.
 * release unsubscribes and clears all configuration.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference

class ActivityDisplayTracker{
    var onAdActivityDisplayed: ((Activity?) -> Unit)? = null
    private var displayActivityClassNames: List<String>? = emptyList()
    private var adFormat: AdFormat? = null

    fun onAdViewShown(adNetworkView: Any?) {
        if (adFormat?.isFullScreenFormat() != true) return
        if (!hasDisplayActivity(displayActivityClassNames)) return
        if (adNetworkView is Activity && isDisplayActivity(adNetworkView)) {
            onAdActivityDisplayed?.invoke(adNetworkView)
        } else {
            val activity = ForegroundActivityManager.getForegroundActivity()
            if (isDisplayActivity(activity)) {
                onAdActivityDisplayed?.invoke(activity)
            } else {
                dispatchWhenForeground()
            }
        }
    }

    private fun dispatchWhenForeground() {
        // With no foreground activity at all, whatever getCurrentActivity returns is reported
        // without being checked against the list.
        if (!ForegroundActivityManager.hasForegroundActivity()) {
            onAdActivityDisplayed?.invoke(ReflectionUtils2.getCurrentActivity())
        } else {
            // wait until the display activity comes to the foreground
            AdQualitySdkManager.clickThresholdManager
                .subscribe(AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ::onForegroundActivityChanged)
        }
    }

    fun configure(
        adFormat: AdFormat,
        displayActivityClassNameList: List<String>?,
        onAdActivityDisplayed: ((Activity?) -> Unit)?
    ) {
        this.adFormat = adFormat
        this.displayActivityClassNames = displayActivityClassNameList
        this.onAdActivityDisplayed = onAdActivityDisplayed
    }

    private fun onForegroundActivityChanged(weakRefActivity: WeakReference<Activity?>?) {
        // A cleared reference is ignored and the subscription stays active.
        val activity = weakRefActivity?.get() ?: return
        if (isDisplayActivity(activity)) {
            unsubscribe()
            onAdActivityDisplayed?.invoke(activity)
        }
    }

    private fun isDisplayActivity(activity: Activity?) : Boolean {
        // Matching uses the exact runtime class name, so a subclass of a listed activity does not
        // match; a null activity or a null list gives false.
        return displayActivityClassNames?.contains(activity?.javaClass?.name) == true
    }

    fun hasDisplayActivity(activityClassNameList: List<String>?): Boolean {
        // True if any listed name passes AdUtils.isClassAvailable; a null or empty list gives
        // false.
        return activityClassNameList?.any { AdUtils.isClassAvailable(it) } ?: false
    }

    fun release() {
        unsubscribe()
        displayActivityClassNames = null
        onAdActivityDisplayed = null
        adFormat = null
    }

    fun unsubscribe() {
        AdQualitySdkManager.clickThresholdManager
            .unsubscribe(AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ::onForegroundActivityChanged)
    }
}
