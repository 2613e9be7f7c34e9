/*
 * Attaches lifecycle callbacks to a single activity and forwards its resumed and stopped events to
 * caller-supplied lambdas. Attaching is done only from Android Q, and removal is guarded the same
 * way. A null activity or an older device triggers the optional unavailable callback instead.
 * Exceptions from the platform calls are logged, not thrown.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Application
import android.os.Build

internal object ActivityWatcher {

    fun registerLifecycleCallbacks(
        activity: Activity?,
        onStoppedCallback: (Activity) -> Unit,
        onResumedCallback: (Activity) -> Unit,
        registrationUnavailableCallback: (() -> Unit)? = null
    ): Application.ActivityLifecycleCallbacks? {
        // In both the null and pre-Q cases the unavailable callback runs at most once and the
        // method returns null.
        activity?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Callers must keep this instance to unregister later; a failed registration is
                // only logged, so a non-null result does not prove attachment.
                return StopResumeCallbacks(onStoppedCallback, onResumedCallback).apply {
                    registerCallbacks(activity, this)
                }
            } else {
                registrationUnavailableCallback?.invoke()
            }
        } ?: registrationUnavailableCallback?.invoke()

        return null
    }

    fun unregisterCallbacks(
        activity: Activity?,
        callbacks: Application.ActivityLifecycleCallbacks?
    ) {
        try {
            if (callbacks != null && activity != null) {
                activity.unregisterActivityLifecycleCallbacks(callbacks)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    fun registerCallbacks(
        activity: Activity?,
        callbacks: ActivityLifecycleAdapter?
    ) {
        try {
            if (callbacks != null && activity != null) {
                activity.registerActivityLifecycleCallbacks(callbacks)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    fun unregisterIfSupported(
        activity: Activity?,
        lifecycleCallback: Application.ActivityLifecycleCallbacks?
    ) {
        // Matches the Q guard used at registration, since nothing was attached on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            unregisterCallbacks(activity, lifecycleCallback)
        }
    }

    internal class StopResumeCallbacks(
        private val onStoppedCallback: (Activity) -> Unit,
        private val onResumedCallback: (Activity) -> Unit
    ) : ActivityLifecycleAdapter() {

        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            onResumedCallback.invoke(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            onStoppedCallback.invoke(activity)
        }
    }
}
