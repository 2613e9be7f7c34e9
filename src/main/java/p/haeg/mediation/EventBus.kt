/*
 * Keeps a set of callbacks for each event and delivers published data to a snapshot of them. Each
 * callback runs in its own async task inside the given scope, and an optional completion callback
 * fires once the whole delivery job finishes. The jobs of each delivery are recorded per event, so
 * whenJobsDone can join them and cancelAllJobs can cancel them. Callback failures are logged, but
 * CancellationException is rethrown so that coroutine cancellation still propagates.
 */
package p.haeg.mediation

import java.util.Collections
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class EventBus(private val scope: CoroutineScope) {

    private val subscribers = ConcurrentHashMap<AdEvent, MutableSet<(Any?) -> Unit>>()

    private val directSubscribers = ConcurrentHashMap<AdEvent, MutableList<(Any?) -> Any?>>()

    private val jobsByEvent = ConcurrentHashMap<AdEvent, MutableList<Job>>()

    /**
     * CancellationException is rethrown rather than logged, so a cancelled parent scope still
     * stops this task.
     */
    private fun invokeSafely(eventFunc: (Any?) -> Unit, data: Any?) {
        runCatching {
            eventFunc(data)
        }.onFailure { error ->
            if (error is CancellationException) throw error
            ErrorLogger.logError(error)
        }
    }

    private fun launchTask(
        scope: CoroutineScope,
        eventFunc: (Any?) -> Unit,
        data: Any?,
        tasks: MutableList<Deferred<Unit>>
    ) {
        runCatching {
            tasks.add(scope.async {
                // If the delivery coroutine was cancelled before this child started, the
                // subscriber is never called.
                ensureActive()
                invokeSafely(eventFunc, data)
            })
        }.onFailure { error ->
            if (error is CancellationException) throw error
            ErrorLogger.logError(error)
        }
    }

    fun publish(event: AdEvent, data: Any?) {
        publishWithCallback(event, data) {}
    }

    /**
     * Only the snapshot and the launch are serialized; delivery runs after this method returns.
     */
    @Synchronized
    fun publishWithCallback(
        event: AdEvent,
        data: Any?,
        onComplete: () -> Unit
    ) {
        val subs = subscribers[event]
        // With no subscribers, onComplete runs synchronously on the caller's thread.
        if (subs.isNullOrEmpty()) {
            onComplete()
            return
        }

        // Snapshot taken before launching so later (un)subscriptions don't affect this delivery
        val snapshot = synchronized(subs) { subs.toMutableSet() }

        scope.launch {
            val tasks = Collections.synchronizedList(LinkedList<Deferred<Unit>>())

            snapshot.forEach { eventFunc ->
                launchTask(this, eventFunc, data, tasks)
            }

            // Tasks may already have finished when they are tracked here; their completion handler
            // then runs at once and removes them again.
            trackJobs(event, tasks)
            tasks.awaitAll()
        }.invokeOnCompletion {
            onComplete()
        }

    }

    private fun trackJobs(event: AdEvent, tasks: List<Deferred<Unit>>) {
        val eventJobs = jobsByEvent.getOrPut(event) { Collections.synchronizedList(LinkedList()) }
        tasks.forEach { task ->
            eventJobs.add(task.job)
            // Removing each job on completion keeps the list limited to deliveries still running.
            task.invokeOnCompletion { eventJobs.remove(task.job) }
        }
    }

    fun <T> subscribe(event: AdEvent, callback: (T) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val wrappedCallback = runSafely { callback as (Any?) -> Unit } ?: return

        // Set semantics mean subscribing an equal callback twice still delivers once.
        subscribers.getOrPut(event) { Collections.synchronizedSet(LinkedHashSet()) }
            .add(wrappedCallback)
    }

    fun subscribeOne(eventData: EventBusParams<*>?) {
        eventData?.callback?.let { subscribe(eventData.event, it) }
    }

    fun subscribeAll(events: List<EventBusParams<*>>) {
        events.forEach { eventData ->
            eventData.callback?.let { subscribe(eventData.event, it) }
        }
    }

    /**
     * Only jobs tracked at call time are waited on; deliveries published later are not included.
     */
    fun whenJobsDone(events: Array<AdEvent>, onComplete: () -> Unit) {
        if (events.isEmpty()) {
            onComplete()
            return
        }

        val eventJobs = LinkedList<Job>().apply {
            events.mapNotNull { jobsByEvent[it] }.forEach { addAll(it) }
        }

        if (eventJobs.isEmpty()) {
            onComplete()
            return
        }

        scope.launch {
            ensureActive()
            // joinAll waits without throwing, even if the jobs fail or are cancelled.
            eventJobs.joinAll()
        }.invokeOnCompletion {
            onComplete()
        }
    }

    fun cancelAllJobs() {
        jobsByEvent.forEach {
            it.value.forEach { task -> task.cancel() }
            it.value.clear()
        }
        jobsByEvent.clear()
    }

    fun <T> unsubscribe(event: AdEvent, callback: ((T) -> Unit)?) {
        // Removal needs the same callback instance that was passed to subscribe.
        subscribers[event]?.remove(callback)
    }

    fun unsubscribeOne(eventData: EventBusParams<*>?) {
        eventData?.let {
            unsubscribe(it.event, it.callback)
            // The callback is read by unsubscribe before it is cleared, so this order matters.
            it.clearCallback()
        }
    }

    fun unsubscribeAll(events: List<EventBusParams<*>>) {
        events.forEach { eventData ->
            unsubscribe(eventData.event, eventData.callback)
            eventData.clearCallback()
        }
    }

    fun clearAll() {
        subscribers.values.forEach { it.clear() }
        subscribers.clear()
        clearDirectSubscribers()
    }

    fun clearDirectSubscribers() {
        directSubscribers.values.forEach { it.clear() }
        directSubscribers.clear()
    }

    @Synchronized
    fun reset() {
        // Any exception is swallowed, and if clearAll throws, cancelAllJobs is skipped.
        runCatching {
            clearAll()
            cancelAllJobs()
        }
    }
}
