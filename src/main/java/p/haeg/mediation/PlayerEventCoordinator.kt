/*
 * Turns two event-bus signals, player data ready and ad blocked, into state flows and calls the
 * block function with the latest player data whenever a non-empty reasons array is present.
 * Subscribing and collecting both start in the constructor on the player's coroutine scope. stop
 * cancels the collection and unsubscribes.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.combine

class PlayerEventCoordinator(
    private val eventBus: EventBus,
    private val playerParams: PlayerParams,
    private val blockFunction: (Any?) -> Unit
) {
    private var playerJob: Job? = null
    /**
     * Kept so stop can unsubscribe exactly these handlers.
     */
    private val subscriptions: MutableList<EventBusParams<*>> = ArrayList()
    private val playerDataFlow = MutableStateFlow<Any?>(null)
    private val blockedReasonsFlow = MutableStateFlow<Array<AdBlockReason>?>(null)

    init {
        registerCallbacks()
        startCollecting()
    }

    private fun registerCallbacks() {
        subscriptions.add(EventBusParams(AdEvent.ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady))
        subscriptions.add(EventBusParams(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
        eventBus.subscribeAll(subscriptions)
    }

    private fun onPlayerDataReady(playerData: Any?) {
        playerDataFlow.value = playerData
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        blockedReasonsFlow.value = reasons
    }

    private fun startCollecting() {
        // combine pairs the latest player value with the latest reasons value whenever either
        // changes. Each StateFlow first emits its null start value, which is ignored here.
        playerJob = playerDataFlow.combine(blockedReasonsFlow) { playerData, reasons ->
            reasons?.also {
                if (it.isNotEmpty()) {
                    blockFunction(playerData)
                }
            }
        }.launchIn(playerParams.coroutineScope)
    }

    fun stop() {
        playerJob?.cancel()
        playerJob = null
        eventBus.unsubscribeAll(subscriptions)
        subscriptions.clear()
    }


}
