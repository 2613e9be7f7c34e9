/*
 * Pairs an ad-created signal with a revenue payload and publishes the revenue on the event bus.
 * Each flow has no replay, one buffer slot and drop-oldest overflow, so tryEmit never suspends.
 * Only values emitted while the loop is collecting reach it. The loop starts from the constructor
 * and runs until release cancels it and drops the scope and bus.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

class RevenueExtractor(
    private var coroutineScope: CoroutineScope?,
    private var eventBus: EventBus?
) {

    private var revenueJob: Job? = null

    private val createdFlow: MutableSharedFlow<Boolean> =
        MutableSharedFlow(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    private val revenueFlow: MutableSharedFlow<JSONObject> =
        MutableSharedFlow(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    init {
        startExtraction()
    }


    fun release() {
        revenueJob?.cancel()
        revenueJob = null
        eventBus = null
        coroutineScope = null
    }

    fun emitRevenue(revenue: JSONObject) {
        revenueFlow.tryEmit(revenue)
    }

    fun emitAdCreated(created: Boolean) {
        createdFlow.tryEmit(created)
    }

    // Publishes revenue once both the ad-created signal and the revenue payload have arrived
    private fun startExtraction() {
        // A null scope starts no job, so emitted revenue is never published.
        revenueJob = coroutineScope?.launch{
            while (isActive) {
                // combine waits for one value from each flow, and first() takes the first pair,
                // then stops collecting. Each pass resubscribes, so it needs fresh values on both
                // flows. Example: created, then revenue A, publishes A; a later revenue B alone
                // publishes nothing.
                val (_, revenueJson) = createdFlow.combine(revenueFlow) { adCreated, revenueJson ->
                    Pair(adCreated, revenueJson)
                }.first()
                // Skips publishing if release cancelled the job while it was waiting.
                ensureActive()
                eventBus?.publish(AdEvent.ON_REVENUE_EXTRACTED,revenueJson)
            }
        }
    }
}
