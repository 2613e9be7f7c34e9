/*
 * Tracks the dialog or activity that shows a fullscreen ad and, once onClosed gives the closed
 * value, closes it through the event bus. It first publishes eventBeforeClose with a callback that
 * does the closing. For a dialog, the callback hides it on the main thread and publishes
 * eventAfterClose plus AFTER_AD_FORCE_CLOSED. For an activity whose class name is in
 * classNameList, the callback reports it to closeFullscreenAdActions and passes it to
 * AdUtils.finishActivityIfGone with a callback publishing eventAfterClose. Both publishes carry
 * closedValue, so onClosed must run before these callbacks.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Dialog
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FullscreenCloseTracker<T>(
    private var eventBus : EventBus?,
    private val coroutineScope: CoroutineScope,
    private val classNameList: List<String>,
    private val eventBeforeClose: AdEvent,
    private val eventAfterClose: AdEvent,
    private var closeFullscreenAdActions: ActivityCallback?,
    private var getForegroundClosableObject: (() -> Any?)?
) {
    /**
     * Held weakly so the tracker does not keep the activity or dialog from being garbage
     * collected.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var dialogRef: WeakReference<Dialog>? = null
    private var closedValue: T? = null

    fun onActivity(activity: Activity) {
    }

    /** The dialog the ad shows in, closed in its place at onClosed. */
    fun setDialog(dialog: Dialog) {
        dialogRef = WeakReference(dialog)
    }

    fun trackDialog(dialogArg: Dialog) {
        // a dialog that is not showing is replaced by the foreground closable object, when that one is a showing dialog
        val dialog = if (!dialogArg.isShowing) {
            (getForegroundClosableObject?.invoke() as? Dialog)
                ?.takeIf { it.isShowing }
                ?.also { dialogRef = WeakReference(it) }
        } else dialogArg
        // Neither the given dialog nor a foreground dialog is showing, so nothing is published and
        // nothing gets hidden.
        if (dialog == null) return
        // Hiding happens only inside the bus callback; with a null eventBus the dialog is left as
        // it is.
        eventBus?.publishWithCallback(eventBeforeClose, dialog) { hideDialogForcefully() }
    }

    fun hideDialogForcefully() {
        // Dialog.hide must run on the Android main thread, whatever thread the bus callback
        // arrives on.
        coroutineScope.launch(Dispatchers.Main) {
            dialogRef?.get()?.let { dialog ->
                dialog.hide()
                // Clearing the reference makes a second callback find no dialog, so the
                // after-close events are published at most once per set dialog.
                dialogRef?.clear()
                eventBus?.publish(eventAfterClose, closedValue)
                eventBus?.publish(AdEvent.AFTER_AD_FORCE_CLOSED, dialog)
            }
        }
    }

    fun onClosed(closedValue: T) {
        this.closedValue = closedValue
        // A known dialog takes precedence; the early return skips the activity path entirely.
        dialogRef?.get()?.let { dialog ->
            trackDialog(dialog)
            return
        }

        // With an empty class list, an ad without a dialog is never closed or reported.
        if (classNameList.isNotEmpty()) {

            // A cached activity is reused; the foreground activity is read only when none is
            // cached or it was collected.
            if (activityRef?.get() == null) {
                activityRef = WeakReference(ForegroundActivityManager.getForegroundActivity())
            }

            activityRef?.get()?.let { activity ->

                if (!classNameList.contains(activity.javaClass.name)) {
                    onActivity(activity)
                    checkForegroundActivity()
                } else {
                    // The elvis branch runs when the call yields null, which includes a null
                    // eventBus, and reports the activity as not found.
                    eventBus?.publishWithCallback(eventBeforeClose, activity) { watchActivity(WeakReference(activity)) } ?: run {
                        closeFullscreenAdActions?.onActivityNotFound()
                    }
                }
                return
            }
            // Reached only when no foreground activity could be obtained.
            closeFullscreenAdActions?.onActivityNotFound()

        }
    }

    fun notifyDifferentActivity(extractedActivityClassName : String) {
        closeFullscreenAdActions?.onUnexpectedActivity("Different Activity", extractedActivityClassName)
    }

    fun watchActivity(activity: WeakReference<Activity>) {
        closeFullscreenAdActions?.onActivityFound(activity)
        AdUtils.finishActivityIfGone(activity, SafeCallable {
            eventBus?.publish(eventAfterClose, closedValue)
        }, false)
    }

    /**
     * Leaves eventBus and closedValue in place, so a hide already launched can still publish its
     * events.
     */
    fun reset() {
        closeFullscreenAdActions = null
        activityRef?.clear()
        dialogRef?.clear()
        getForegroundClosableObject = null
    }

    fun checkForegroundActivity() {
        // A null foreground activity makes this a no-op.
        ForegroundActivityManager.getForegroundActivity()?.let {
            if (!classNameList.contains(it.javaClass.name)) {
                notifyDifferentActivity(it.javaClass.name)
            } else {
                eventBus?.publishWithCallback(eventBeforeClose,it) { watchActivity(WeakReference(it)) }
            }
        }
    }

}
