/*
 * Keeps the SDK start time and the background dispatcher in one process-wide object. Both fields
 * are @Volatile, so a value set on one thread is visible on others.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Keeps the time the app started the SDK (MibeFen.initialize) and the dispatcher the SDK's
 * background work uses once the config is loaded.
 */
internal object LaunchTracker {

    /**
     * Zero until setLaunchTime is called.
     */
    @Volatile
    private var launchTime = 0L

    @Volatile
    private var dispatcher: CoroutineDispatcher? = null

    fun setLaunchTime(time: Long) {
        launchTime = time
    }

    fun setDispatcher(dispatcher: CoroutineDispatcher) {
        this.dispatcher = dispatcher
    }
}
