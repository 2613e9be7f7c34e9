/*
 * attach launches one coroutine in the given scope on the main dispatcher, where the activity's
 * views can be walked. It publishes ON_AD_PLAYER_DATA_READY with the found player view or, failing
 * that, the activity. release cancels that job and clears the bus reference, so a search that has
 * not yet published sends nothing afterwards.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Finds the player of a full-screen ad in its activity, by the package names of the player views
 * in the player config, and hands it to the player muter on the bus; the activity itself is handed
 * on when no such view is found.
 */
class AdPlayerHolder(
    private val playerConfig: RefPlayerConfigBase,
    private var eventBus: EventBus?,
    private val scope: CoroutineScope,
) {
    private var job: Job? = null

    fun attach(activity: Activity) {
        job = scope.launch(Dispatchers.Main) {
            // A null key list skips the search, and the activity is published in its place.
            val packageNames = playerConfig.playerViewPackageKeys?.toTypedArray()
            val playerView = packageNames?.let { ViewFinder.findViewByPackageName(activity, it) }
            eventBus?.publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView ?: activity)
        }
    }

    fun release() {
        job?.cancel()
        job = null
        eventBus = null
    }
}
