/*
 * Decides when to report a LevelPlay ad info as the winner, using three coroutine jobs in one
 * scope. selectionJob polls a decision object found by reflection until its pending list empties
 * or a timeout passes. adInfoSelectorJob then waits a further delay, and notifyJob runs the
 * supplied suspend callback. onAdInfoChanged skips both waits and notifies at once. Every path
 * ends in notifyWinnerListener, which reads the held ad info, calls cancelJobs and then launches,
 * so only the newest notification job survives.
 */
package p.haeg.mediation

import com.unity3d.mediation.LevelPlayAdInfo
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KSuspendFunction2
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Tracks one ad info at a time. Each new ad info cancels all pending work, and at most one winner
 * notification is sent for it.
 */
class WinnerTracker(
    private var config: LevelPlayAdapterWrapper?,
    private val coroutineScope: CoroutineScope,
    private val processWinnerAdNetwork: KSuspendFunction2<LevelPlayAdInfo, Boolean, Unit>
) {
    /**
     * Held weakly, so the ad info can be collected. Every reader treats a cleared or missing
     * reference as no ad info.
     */
    private var adInfoRef: WeakReference<LevelPlayAdInfo>? = null
    private var selectionJob: Job? = null
    private var adInfoSelectorJob: Job? = null
    private var notifyJob: Job? = null
    /**
     * Set by onAdInfoChanged and reset by onAdInfoReceived. It is checked when the selection
     * completes and again after the selector's delay.
     */
    private val adInfoChangedFlag = AtomicBoolean(false)

    private suspend fun selectWinner(loadedAdObject: Any?) {
        // The timeout is configured in seconds and defaults to 30 s. When it expires, polling
        // stops without an error.
        val timeout = config?.getMdTimeout()?.toDuration(DurationUnit.SECONDS) ?: 30.toDuration(DurationUnit.SECONDS)

        withTimeoutOrNull(timeout) {
            val strategyDecisionClass = IronSourceReflectionCache.instance.networkClass
            val strategyDecisionObject = strategyDecisionClass?.let {
                // The lookup depth falls back to 6 when there is no config or no decision
                // settings. A missing decision class leaves the object null.
                val configMd = config?.networkDecisionObj?.md ?: 6
                ReflectionUtils3.resolve(
                    ReflectionId.LEVELPLAY_NETWORK_DECISION_CLASS,
                    it, loadedAdObject, configMd
                )
            }

            var shouldRepeat = true
            // Polling continues while the list at field index 2 is non-empty. A null or empty list
            // ends it. The wait between polls is configured in milliseconds and defaults to 50 ms.
            while (isActive && shouldRepeat) {
                // The method name comes from the cache, with "d" used when the cache has none, and
                // it is read again on every pass.
                val method = IronSourceReflectionCache.instance.methodName ?: "d"
                val selectedParams = ReflectionUtils2.getFieldAt(ReflectionUtils2.invokeMethod(strategyDecisionObject, method), 2) as? List<*>
                shouldRepeat = selectedParams != null && selectedParams.isNotEmpty()
                // The wait runs even after the last check. With the defaults of 50 ms between
                // polls and a 30 s timeout, that allows at most about 600 passes.
                delay((config?.getJsonTimeout() ?: 50).toLong())
            }
        }
    }

    fun onAdInfoReceived(levelPlayObject: Any?, adInfo: LevelPlayAdInfo) {
        // cancelJobs also clears adInfoRef, so the new reference must be assigned after it.
        cancelJobs()
        adInfoChangedFlag.set(false)
        adInfoRef = WeakReference(adInfo)
        // A null LevelPlay object skips polling and notifies at once. Otherwise the notification
        // waits for polling and then for the selector.
        val overrideJob = this.coroutineScope.launch {
            if (levelPlayObject == null) {
                notifyWinnerListener()
            } else {
                selectWinner(levelPlayObject)
            }
        }
        selectionJob = overrideJob
        // A cancelled selection never starts the delayed selector. This includes the case where
        // notifyWinnerListener runs inside this job, because its cancelJobs cancels this job too.
        overrideJob.invokeOnCompletion {
            // withTimeoutOrNull turns a timeout into a null result, so a timed-out poll completes
            // normally and still starts the selector. Any failure other than a cancellation starts
            // it as well.
            if (it !is CancellationException && !adInfoChangedFlag.get())
                startAdInfoSelector()
        }
    }

    private fun startAdInfoSelector() {
        adInfoSelectorJob = coroutineScope.launch {
            // Waits the configured number of seconds, 3 s by default, before notifying.
            val timeout = config?.getVastTimeout()?.toDuration(
                DurationUnit.SECONDS
            ) ?: 3.toDuration(DurationUnit.SECONDS)
            delay(timeout)
            // Stops a selector that was cancelled just as its delay ended, before it can notify.
            ensureActive()

            // The flag is checked again after the wait, because onAdInfoChanged may have run
            // during it.
            if (adInfoChangedFlag.get()) {
                ErrorLogger.logWarning("onAdInfoChangedWasCalled, so stopping adInfoSelectorJob!")
            } else {
                notifyWinnerListener()
            }
        }
    }

    /**
     * Returns false when no ad info is held or its object has been collected.
     */
    fun isSameAdNetwork(adInfo: LevelPlayAdInfo): Boolean {
        return if (adInfoRef == null) {
            false
        } else if (adInfoRef?.get() == null) {
            false
        } else {
            // Only adNetwork is compared, so two different ad infos from the same network count as
            // the same.
            adInfo.adNetwork == adInfoRef?.get()?.adNetwork
        }
    }

    /**
     * Cancelling selectionJob completes it with a CancellationException, so its completion handler
     * starts no selector. adInfoChangedFlag is left unchanged here.
     */
    fun cancelJobs() {
        notifyJob?.cancel()
        notifyJob = null

        adInfoSelectorJob?.cancel()
        adInfoSelectorJob = null

        selectionJob?.cancel()
        selectionJob = null

        adInfoRef?.clear()
        adInfoRef = null
    }

    fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        // Setting the flag keeps a completing selection from starting the delayed selector.
        adInfoChangedFlag.set(true)
        // The ad info is replaced without cancelling first, so notifyWinnerListener reads this new
        // one and then cancels the pending jobs.
        adInfoRef = WeakReference(adInfo)
        notifyWinnerListener()
    }

    private fun notifyWinnerListener() {
        // The ad info is read before cancelJobs clears the reference. Afterwards isSameAdNetwork
        // returns false until new ad info arrives. If the object was collected, no notification is
        // sent.
        val adInfo = adInfoRef?.get() ?: return // Safely handle null case
        cancelJobs()
        // isActive is read from the new coroutine as the callback call begins, not from the scope
        // passed in.
        notifyJob = coroutineScope.launch { processWinnerAdNetwork(adInfo, isActive) }
    }

}
