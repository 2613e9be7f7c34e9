package p.haeg.mediation

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * What a FullscreenCloseTracker tells its feature while it looks for the ad activity to close.
 */
interface ActivityCallback {
    /**
     * No foreground activity was found, so there is nothing to close.
     */
    fun onActivityNotFound()

    /**
     * The foreground activity is not one of the expected ad activities.
     */
    fun onUnexpectedActivity(mainInfo: String, extractedActivityClassName: String)

    /**
     * The ad activity was found and is about to be finished.
     */
    fun onActivityFound(activity: WeakReference<Activity>)
}
