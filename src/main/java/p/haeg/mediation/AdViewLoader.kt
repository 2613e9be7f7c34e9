/*
 * Polls a supplier until it returns non-null, waiting between tries with a growing delay, bounded
 * by a timeout and an optional attempt limit. The result then goes to a callback. The first delay
 * can come from the average of earlier successful poll durations, stored as JSON in
 * PreferenceStore under a key built from params.cacheKey. startPolling launches one job that loads
 * that history, runs timedFetch, pollUntilReady and pollLoop in that order, delivers the result,
 * and then records the duration. A separate timer job cancels the poll job just after the timeout.
 * stop cancels both jobs.
 */
package p.haeg.mediation

import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class AdViewLoader<T : Any> private constructor(
    private val params: DynamicPollerParams
) {
    companion object {
        /**
         * The returned loader is already polling, so callers must not call startPolling on it
         * again.
         */
        fun <T : Any> create2(
            dynamicPollerParams: DynamicPollerParams,
            content: () -> T?,
            callback: (T?) -> Unit
        ): AdViewLoader<T> {
            return AdViewLoader<T>(dynamicPollerParams).startPolling(
                content,
                callback,
            )
        }
    }

    private var pollJob: Job? = null
    private var cancelJob: Job? = null
    private val attempts = AtomicInteger(0)

    /**
     * Starts at initialDelay, may be replaced by loadDuration before polling, and is then grown by
     * nextDelay.
     */
    private var currentDelay: Long = params.initialDelay.toLong()
    /**
     * Stays null until loadDuration runs; saveDuration writes nothing while it is null.
     */
    private var pollState: DynamicPollerStats? = null
    private var cacheKey: String? = null

    init {
        cacheKey = params.cacheKey?.let {
            "dynamic_poller_durations_$it"
        }
    }

    // Every delayMultiplier-th attempt doubles the delay (or uses the attempt count when the delay is zero).
    private fun nextDelay(
        currentDelay: Long,
        delayMultiplier: Int
    ): Long {
        // Each call counts one attempt, and hasReachedLimit reads the same count. With multiplier
        // 3 and delay 100, attempts 1 and 2 keep 100 and attempt 3 gives 200. delayMultiplier must
        // be nonzero, or the modulo throws.
        attempts.incrementAndGet()
        return if (attempts.get() % delayMultiplier == 0) {
            when {
                currentDelay == 0L -> attempts.get().toLong()
                else -> currentDelay * 2
            }
        } else {
            currentDelay
        }
    }

    private suspend fun pollUntilReady(content: () -> T?): T? {
        // A timeout yields null, the same as hitting the attempt limit.
        return withTimeoutOrNull(
            timeMillis = params.timeoutMillis
        ) {
            return@withTimeoutOrNull pollLoop(
                content
            )
        }
    }

    private suspend fun CoroutineScope.pollLoop(
        content: () -> T?
    ): T? {
        // Fires 2 ms after the timeout and cancels the whole poll job as a backstop.
        startCancelTimer()
        if (!isActive) return null
        delay(currentDelay)
        while (true) {
            val result = content()
            if (result != null) return result

            currentDelay = nextDelay(currentDelay, params.delayMultiplier.toInt())

            // Checked after counting, so maxAttempts 3 means content is called three times before
            // null is returned.
            if (hasReachedLimit()) return null

            if (!isActive) return null
            delay(currentDelay)
        }
    }

    fun getParams(): DynamicPollerParams {
        return params
    }

    fun startPolling(
        content: () -> T?,
        onResult: (T?) -> Unit
    ): AdViewLoader<T> {
        pollJob = params.scope.launch(params.dispatcher) {
            // Clamped so the first try lands before the timeout: with a timeout of 1000, a stored
            // average of 1500 becomes 900.
            currentDelay = loadDuration().coerceAtMost(params.timeoutMillis - 100)
            val (result, duration) = timedFetch(content)

            supervisorScope {
                // The callback always runs on backgroundDispatcher, and the context is switched
                // only when needed.
                if (params.dispatcher == params.backgroundDispatcher) {
                    deliverResult(result, duration, onResult)
                } else {
                    withContext(params.backgroundDispatcher) {
                        deliverResult(result, duration, onResult)
                    }
                }
            }

            // If stop cancelled the job during delivery, this throws and the duration is not
            // recorded.
            ensureActive()
            saveDuration(duration)
        }
        return this@AdViewLoader
    }

    private fun cancelPendingJob() {
        cancelJob?.cancel()
        cancelJob = null
    }

    private fun saveDuration(duration: Long) {
        // A duration of -1 marks a null result, so only successful polls feed the average.
        if (duration < 0) return
        val localCacheKey = cacheKey
        if (localCacheKey.isNullOrBlank()) return
        pollState?.let {
            it.addDuration(duration)
            val json = Gson().toJson(it)
            PreferenceStore.getInstance().putString(localCacheKey, json)
        }
    }

    private fun <T> acknowledgeResult(result: T?, duration: Long) {
        if (result != null) {
            Unit
        }
    }

    private fun deliverResult(result: T?, duration: Long, callback: (T?) -> Unit) {
        acknowledgeResult(result, duration)
        callback(result)
    }

    /**
     * On the main thread this never joins; elsewhere it blocks until the poll job ends.
     */
    fun waitToFinish(ignoreIfCalledFromUIThread: Boolean = true) {
        runSafely {
            if (AdUtils.isOnMainThread()) {
                if (!ignoreIfCalledFromUIThread) {
                    error(
                        "waitHereToFinish() cannot be called from main thread " +
                                "as it would block the UI and cause ANR. Use a background thread instead!",
                    )
                }
            } else {
                runBlocking {
                    pollJob?.join()
                }
            }
        }
    }

    private fun loadDuration(): Long {
        val localCacheKey = cacheKey ?: return currentDelay
        if (localCacheKey.isBlank()) return currentDelay

        // A missing entry leaves fresh empty stats, so the first successful poll starts the
        // history.
        pollState = PreferenceStore.getInstance().getString(localCacheKey, null)?.let {
            Gson().fromJson(it, DynamicPollerStats::class.java)
        }

        if (pollState != null) {
            return pollState!!.getAverageDuration(currentDelay)
        } else {
            pollState = DynamicPollerStats()
        }
        return currentDelay
    }

    private suspend fun timedFetch(content: () -> T?): Pair<T?, Long> {
        val start = System.currentTimeMillis()
        val result = pollUntilReady(content)
        val duration = System.currentTimeMillis() - start

        cancelPendingJob()
        return Pair(result, if (result == null) -1L else duration)
    }

    private fun hasReachedLimit(): Boolean {
        // A maxAttempts below 1 turns the limit off, leaving only the timeout.
        return params.maxAttempts >= 1 && attempts.get() >= params.maxAttempts
    }

    private fun startCancelTimer() {
        cancelJob = params.scope.launch {
            delay(params.timeoutMillis + 2L)
            pollJob?.cancel()
        }
    }

    /**
     * If this runs before delivery, the callback is never invoked.
     */
    fun stop() {
        pollJob?.cancel()
        pollJob = null
        cancelPendingJob()
    }

}
