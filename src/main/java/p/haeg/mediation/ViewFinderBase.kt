/*
 * Finds a view of a requested class inside a player object. It first walks the view hierarchy of
 * an Activity or ViewGroup, then falls back to a reflection lookup keyed by the player's
 * reflection id and config. searchViewAsync runs the lookup in the player's coroutine scope and
 * delivers a found view on the callback dispatcher. When nothing is found, it either starts a
 * poller that repeats findView or reports null. job and pollerHandle hold the running search so
 * cancelPolling can stop it, and each new search overwrites them.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ViewFinderBase(
    val playerParams: PlayerParams,
) : PlayerAdapterBase(playerParams) {

    /**
     * Set only by pollView, from the handle that AdViewLoader.create2 returns; cleared by
     * cancelPolling.
     */
    private var pollerHandle: AdViewLoader<*>? = null

    private var job: Job? = null

    /**
     * Any exception is logged and turned into null, the same result as not found. For example, a
     * FrameLayout asked of an Activity walks the hierarchy first and uses reflection only on a
     * miss, while a non-ViewGroup class goes straight to reflection.
     */
    fun <T> findView(
        extract: Class<T>,
        fromObject: Any?
    ): T? = try {
        if (canSearch(extract, fromObject)) {
            val x = findViewGroup(extract, fromObject) as? T
            x ?: findFallbackView(extract, fromObject)
        } else {
            findFallbackView(extract, fromObject)
        }
    } catch (e: Exception) {
        ErrorLogger.logException(e)
        null
    }

    private fun <T> findFallbackView(extractClazz: Class<T>, playerObject: Any?) =
        ReflectionUtils3.resolve(
            playerParams.reflectionId,
            extractClazz,
            playerObject,
            playerConfig().md,
        )

    private fun <T> findViewGroup(
        extractClazz: Class<T>,
        playerObject: Any?
    ) = try {
        when (playerObject) {
            is Activity -> ViewFinder
                .findViewByClassName(
                    playerObject,
                    arrayOf(extractClazz.name),
                )

            else -> ViewFinder
                .findViewByClassName(
                    playerObject as? ViewGroup,
                    arrayOf(extractClazz.name),
                )
        }
    } catch (se: Throwable) {
        // Cancellation is rethrown so a cancelled search stops instead of being logged and treated
        // as a miss.
        when (se) {
            is CancellationException -> {
                throw se
            }

            else -> {
                ErrorLogger.logException(se)
                null
            }
        }
    }

    // Only view groups can be searched in a view hierarchy
    private fun <T> canSearch(extractClazz: Class<T>, playerObject: Any?) =
        ViewGroup::class.java.isAssignableFrom(extractClazz) &&
            (playerObject is Activity || playerObject is ViewGroup)

    private fun <T> onViewFound(player: T?, extractClazz: Class<T>) {
        player?.let { }
    }

    private suspend fun <T> deliverResult(result: T?, callback: (T?) -> Unit) {
        withContext(playerParams.callbackDispatcher) {
            // Checking again after the dispatcher switch keeps the callback from running if the
            // job was cancelled during the switch.
            coroutineContext.ensureActive()
            callback(result)
        }
    }

    /**
     * Returns true only when a view was delivered; null is never sent from here, so the caller
     * chooses between polling and reporting null.
     */
    private suspend fun <T> notifyResult(result: T?, callback: (T?) -> Unit) = result?.let {
        deliverResult(result, callback)
        true
    } ?: false

    fun <T> searchViewAsync(
        extract: Class<T>,
        fromObject: Any,
        callback: (T?) -> Unit,
    ) {
        job = playerParams.coroutineScope.launch {
            coroutineContext.ensureActive()
            val view = findView(extract, fromObject)
            coroutineContext.ensureActive()
            onViewFound(view, extract)
            if (!notifyResult(view, callback)) {
                // Not found right away: poll if configured, otherwise report null
                playerParams.dynamicPollerParams?.let { pollerParams ->
                    pollView(this, pollerParams, extract, fromObject, callback)
                } ?: deliverResult(null, callback)
            }
        }
    }

    private fun <T> pollView(
        scope: CoroutineScope,
        pollerParams: DynamicPollerParams,
        extractClazz: Class<T>,
        platformContainer: Any?,
        callback: (T?) -> Unit,
    ) {
        // Each poll attempt stops the poller once the search scope is inactive, and ensureActive
        // then ends that attempt with a CancellationException.
        scope.coroutineContext.ensureActive()
        pollerHandle = AdViewLoader.create2(
            dynamicPollerParams = pollerParams,
            content = {
                if (!scope.isActive) pollerHandle?.stop()
                scope.coroutineContext.ensureActive()
                findView(
                    extract = extractClazz,
                    fromObject = platformContainer,
                )
            },
            callback = {
                scope.coroutineContext.ensureActive()
                callback(it)
            }
        )
    }

    /**
     * Stops the poller and then cancels the search job, clearing both fields, so a second call
     * does nothing.
     */
    fun cancelPolling() {
        pollerHandle?.stop()
        pollerHandle = null
        job?.cancel()
        job = null
    }
}
