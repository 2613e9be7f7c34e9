/*
 * Runs a repeating coroutine loop that loads the blocklist config and then the other mediation
 * services. After each round it reports the outcome to a callback on a separate dispatcher. It
 * then waits until the shortest service interval elapses or emitConfigUpdate signals the shared
 * flow. The loop and the service coroutines share the state field, and a service that sets it to
 * FAILURE_AND_STOP ends the loop after one report. startServices cancels any earlier loop job
 * before launching a new one. The exception handler logs uncaught errors and reports them as
 * FAILURE_AND_STOP.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

object ConfigNotifier {
    /**
     * With no replay or buffer, an emit made while the loop is not waiting in first() is dropped
     * rather than queued.
     */
    private val configUpdateFlow = MutableSharedFlow<Unit>()
    /**
     * The loop reads this after each round, and it is reset to SUCCESS_PERIODIC before the next
     * round or when the loop exits.
     */
    var state = AdLoadResult.SUCCESS
    lateinit var configCoroutinesSynchronizerJob: Job
    private var periodicJob: Job? = null

    internal fun startServices(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: AdLoadCallback,
        blocklistConfig: BlockListConfig,
        vararg ahServices: MediationAd
    ) {
        cancelConfigSynchronizer()
        configCoroutinesSynchronizerJob = ScopeManager.getDefaultScope().launch(
            serviceCoroutineDispatcher + createExceptionHandler(callbackCoroutineDispatcher, ahCallback)
        ) {
            // Blocklist config first, then the other services; then wait for the interval or an update signal
            while (isActive) {
                launchConfigServices(this, arrayOf(blocklistConfig), ahCallback).awaitAll()
                launchConfigServices(this, ahServices, ahCallback).awaitAll()
                dispatchResult(callbackCoroutineDispatcher, ahCallback, state, *ahServices)
                if (state == AdLoadResult.FAILURE_AND_STOP) {
                    state = AdLoadResult.SUCCESS_PERIODIC
                    break
                }
                // This is the shortest positive interval among loaded services, so 60000 and
                // 300000 give 60000; with none positive it falls back to 7,200,000 ms, which is
                // two hours.
                val delayMillis = computeMinInterval(*ahServices).takeIf { it > 0 } ?: 7_200_000L
                state = AdLoadResult.SUCCESS_PERIODIC
                try {
                    periodicJob = launch {
                        // Returns on the first update signal or after delayMillis; a timeout
                        // yields null instead of throwing, so the loop simply starts another
                        // round.
                        withTimeoutOrNull(delayMillis) {
                            configUpdateFlow.first()
                        }
                    }
                    periodicJob?.join()
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }
            }
        }
    }

    private fun createExceptionHandler(
        callbackDispatcher: CoroutineDispatcher,
        ahCallback: AdLoadCallback
    ): CoroutineExceptionHandler {
        return CoroutineExceptionHandler { _, throwable ->
            ErrorLogger.logError(throwable)
            dispatchResult(callbackDispatcher, ahCallback, AdLoadResult.FAILURE_AND_STOP)
        }
    }

    internal fun dispatchResult(
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: AdLoadCallback,
        result: AdLoadResult,
        vararg ahServices: MediationAd
    ) {
        // Calls show on every passed service before posting the callback; the exception handler
        // passes no services.
        ahServices.forEach { it.show() }
        ScopeManager.getDefaultScope().launch(callbackCoroutineDispatcher) {
            ahCallback.onResult(result)
        }
    }

    private suspend fun launchConfigServices(
        coroutineScope: CoroutineScope,
        configServiceList: Array<out MediationAd>,
        ahCallback: AdLoadCallback
    ): List<Deferred<Unit>> {
        // Only loaded services are started; each runs in its own async and is released on
        // completion, including after failure or cancellation.
        return configServiceList
            .filter { it.isLoaded() }
            .map { service ->
                coroutineScope.async<Unit> {
                    if (service.loadAd(ahCallback) == AdLoadResult.FAILURE_AND_STOP) state = AdLoadResult.FAILURE_AND_STOP
                }.apply {
                    invokeOnCompletion { service.release() }
                }
            }
    }

    private fun computeMinInterval(vararg configServiceList: MediationAd): Long {
        return configServiceList
            .mapNotNull { publisher ->
                val interval = publisher.getTimeoutMillis()
                if (publisher.isLoaded() && interval > 0) interval else null
            }
            .minOrNull() ?: 0L
    }

    internal fun cancelConfigSynchronizer() {
        // Needed because the lateinit job does not exist until startServices has been called once.
        if (::configCoroutinesSynchronizerJob.isInitialized) {
            configCoroutinesSynchronizerJob.cancel()
        }
    }

    // Wakes the synchronizer loop before its interval elapses
    internal fun emitConfigUpdate() {
        ScopeManager.getDefaultScope().launch {
            configUpdateFlow.emit(Unit)
        }
    }
}
