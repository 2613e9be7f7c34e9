/*
 * Keeps a weak reference to the last resumed activity and a background flag, both changed only in
 * lifecycle callbacks, and publishes activity, foreground and background events. Nothing is
 * tracked until startTracking runs after MibeFen.initialize. An activity that is already resumed
 * by then is picked up at its next resume.
 */
package com.mibefen.sdk.engine.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.mibefen.sdk.engine.MibeFen
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import p.haeg.mediation.AdEvent
import p.haeg.mediation.AdQualitySdkManager

/**
 * Follows the app's activities through the Application's lifecycle callbacks: which one is in the
 * foreground, and when the app goes to the background and comes back. The changes go out on the
 * SDK's app event bus (AdQualitySdkManager.clickThresholdManager).
 */
object ForegroundActivityManager : Application.ActivityLifecycleCallbacks {

    /**
     * compareAndSet on this flag lets exactly one caller register, even when two calls race.
     */
    private val tracking = AtomicBoolean(false)

    /**
     * Weak, so a finished activity can be collected even if no pause cleared it.
     */
    @Volatile
    private var foregroundActivity: WeakReference<Activity>? = null

    /** Set when an activity stops with no other activity resumed: the app went to the background. */
    @Volatile
    private var inBackground = false

    /**
     * Registers the callbacks on the application once; later calls do nothing.
     */
    @JvmStatic
    fun startTracking() {
        // Returns before the flag is touched when there is no context yet or it is not an
        // Application, so a later call can still register.
        val application = MibeFen.getContext() as? Application ?: return
        if (tracking.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    @JvmStatic
    fun hasForegroundActivity(): Boolean = getForegroundActivity() != null

    /** The activity resumed last and not paused since, or null. */
    @JvmStatic
    fun getForegroundActivity(): Activity? = foregroundActivity?.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    /** A return from the background goes out once the resumed activity is set, for its subscribers. */
    override fun onActivityResumed(activity: Activity) {
        // Every resume, the first included, publishes the activity change. APP_ON_FOREGROUND
        // follows only a recorded background, so the app's first start sends none.
        val reference = WeakReference(activity)
        foregroundActivity = reference
        AdQualitySdkManager.clickThresholdManager.publish(AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, reference)
        if (inBackground) {
            inBackground = false
            AdQualitySdkManager.clickThresholdManager.publish(AdEvent.APP_ON_FOREGROUND, true)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Compares identity, so the pause of any activity other than the one held leaves the
        // reference alone.
        if (foregroundActivity?.get() === activity) {
            foregroundActivity = null
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Published for every stop, rotation stops included, before the background check.
        AdQualitySdkManager.clickThresholdManager.publish(AdEvent.APP_ON_FOREGROUND_ACTIVITY_STOPPED, WeakReference(activity))
        // Moving between activities resumes the next one before the last one stops.
        if (foregroundActivity?.get() == null && !activity.isChangingConfigurations && !inBackground) {
            // Example: leaving the app pauses A, which clears the reference, and then stops it, so
            // this fires once. A rotation is skipped by isChangingConfigurations, and a further
            // stop while in the background is skipped by the flag.
            inBackground = true
            AdQualitySdkManager.clickThresholdManager.publish(AdEvent.APP_ON_BACKGROUND, true)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
