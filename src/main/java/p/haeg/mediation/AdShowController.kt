/*
 * Tracks whether the last opened ad matched the detected winner, and offers one background thread
 * for that work.
 */
package p.haeg.mediation

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Receives, on its own thread, whether the LevelPlay ad that opened is the winner WinnerDetector
 * found. A mismatch is reported to the backend as a mediation problem.
 */
internal object AdShowController {

    /**
     * One daemon thread keeps the results in call order and never holds the process open.
     */
    private val dispatcher = Executors.newSingleThreadExecutor { task ->
        Thread(task, "AdShowController").apply { isDaemon = true }
    }.asCoroutineDispatcher()

    /** True when the ad shown last was the detected winner. */
    @Volatile
    var lastShowMatched = false
        private set

    fun dispatcher(): CoroutineDispatcher = dispatcher

    fun markShown() {
        lastShowMatched = true
    }

    fun markResult(adInfo: AdInfo) {
        // The flag is cleared before the report, so a reader sees the mismatch even while the
        // event is still being sent.
        lastShowMatched = false
        EventReporter.sendEvent(ErrorType.LEVELPLAY_MEDIATION_PROBLEM, "LevelPlay opened an ad other than the detected winner: $adInfo")
    }
}
