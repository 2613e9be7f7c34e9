/*
 * Finds the activity showing an ad and, when its class name is in the given list, publishes
 * BEFORE_AD_BLOCKING_ON_DISPLAY on the event bus. checkForegroundActivity first tries the known
 * activity, then the current foreground one. If neither matches, it subscribes to
 * foreground-activity changes so onForegroundActivityChanged can retry. After the publish callback
 * runs, pendingForeground is set, so every later resumed activity re-runs the check. release drops
 * the subscription, the container listener and all references.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference

abstract class ForegroundAdBase(classNameList: List<String>?, eventBus: EventBus?) : AdAdapter2 {

    /** Reference to the ad's container object; its hierarchy listener is cleared on release. */
    private var hierarchyRef: WeakReference<Any>? = null

    private var eventBus: EventBus? = eventBus

    protected var activityRef: WeakReference<Activity>? = null

    /**
     * Set only inside the blocking callback and cleared only by release. While it is true, each
     * non-null resumed activity triggers a new check.
     */
    private var pendingForeground = false
    /**
     * A null list never matches, so every check ends in a subscription and display is never
     * blocked.
     */
    private val classNames = classNameList

    override fun getState(): CreativeType =
        CreativeType.UNKNOWN

    override fun isReady(): Boolean =
        true

    // ------------------------------------------------------------------ //
    // Container
    // ------------------------------------------------------------------ //

    open fun getContainerObject(): Any? = hierarchyRef?.get()

    override fun getContainerView(): ViewGroup? =
        hierarchyRef?.get() as? ViewGroup

    override fun isForegroundAware(): Boolean = true

    // ------------------------------------------------------------------ //
    // Foreground check
    // ------------------------------------------------------------------ //

    override fun checkForegroundActivity() {
        // Fall back to the current foreground activity when none is known
        if (activityRef?.get() == null) {
            // If getForegroundActivity returns null, the wrapper's get() is null and
            // tryShowOnActivity just returns false.
            this.activityRef = WeakReference<Activity>(ForegroundActivityManager.getForegroundActivity())
        }
        if (tryShowOnActivity(activityRef).not()) {
            // The second try re-reads the foreground activity, which can differ from a stale
            // activityRef, and stores it whether or not it matches.
            if (tryShowOnActivity(WeakReference<Activity>(ForegroundActivityManager.getForegroundActivity()).also { this.activityRef = it }).not()) {
                // Wait for the next foreground activity change
                AdQualitySdkManager.clickThresholdManager.subscribe(AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ::onForegroundActivityChanged)
            }
        }
    }

    // ------------------------------------------------------------------ //
    // Lifecycle
    // ------------------------------------------------------------------ //

    override fun onActivityResumed(activity: Activity?) {
        if (activity != null) {
            // The resumed activity replaces activityRef even when no check is pending.
            activityRef = WeakReference(activity)
            if (pendingForeground) {
                checkForegroundActivity()
            }
        }
    }

    override fun isParamsSupported(params: AdRequestPayload): Boolean = false

    override fun release() {
        // Removes the subscription that checkForegroundActivity may have left registered.
        unregisterForegroundListener()
        hierarchyRef?.let { ref ->
            val vg = ref.get() as? ViewGroup
            // Only clears the listener when the container is still in memory and is a ViewGroup.
            vg?.setOnHierarchyChangeListener(null)
            ref.clear()
        }
        activityRef?.clear()
        activityRef = null
        pendingForeground = false
        eventBus = null
    }

    /**
     * Handles the APP_ON_FOREGROUND_ACTIVITY_CHANGED callback. It unsubscribes first and calls
     * tryShowOnActivity directly, so it handles only one change and does not resubscribe when the
     * new activity does not match.
     */
    protected fun onForegroundActivityChanged(weakReference: WeakReference<Activity>?) {
        unregisterForegroundListener()
        this.activityRef = weakReference
        tryShowOnActivity(weakReference)
    }

    private fun tryShowOnActivity(activityWeakReference: WeakReference<Activity>?): Boolean {
        val activity = activityWeakReference?.get()
        if (activity != null) {
            // Matching uses the fully qualified class name and needs an exact string match.
            if (classNames?.contains(activity.javaClass.name) == true) {
                // A match ends the wait, so the foreground subscription is dropped.
                unregisterForegroundListener()
                notifyBlockingOnDisplay(activity)
                return true
            }
        }
        return false
    }

    private fun unregisterForegroundListener() {
        AdQualitySdkManager.clickThresholdManager.unsubscribe(
            AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
            ::onForegroundActivityChanged
        )
    }

    private fun notifyBlockingOnDisplay(activity: Activity) {
        // With a null eventBus, for example after release, nothing is published and
        // pendingForeground stays false.
        eventBus?.publishWithCallback(AdEvent.BEFORE_AD_BLOCKING_ON_DISPLAY, activity) {
            // Hands the current activityRef and a callable that publishes
            // ON_AD_BLOCKING_ON_DISPLAY with true to AdUtils.finishActivityIfGone.
            AdUtils.finishActivityIfGone(activityRef, SafeCallable {
                eventBus?.publish(
                    AdEvent.ON_AD_BLOCKING_ON_DISPLAY,
                    true
                )
            }, true)
            // Becomes true only once the bus invokes this callback.
            pendingForeground = true
        }
    }

    fun setHierarchyRef(hierarchyRef: WeakReference<Any>?) {
        this.hierarchyRef = hierarchyRef
    }

    fun getHierarchyRef(): WeakReference<Any>? = hierarchyRef

    fun getEventBus(): EventBus? = eventBus

    fun getActivity(): Activity? = activityRef?.get()

}
