/*
 * Watches how long a full-screen ad stays on screen and hands control to a FullscreenCloseTracker
 * once the publisher timeout runs out. Event-bus handlers registered in fillEventsData drive it:
 * an activity or dialog display starts or restarts a timer coroutine, lifecycle callbacks pause it
 * when the ad activity stops and restart it on resume, and close or block events cancel it. Time
 * already waited is summed in totalDuration, so each restart waits only for what remains. Two
 * shared flows, one fed by foreground-activity stops and one by ad close, are combined to record
 * an integration status per ad format. releaseResources cancels every job and drops the held
 * references.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Application
import android.app.Dialog
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine

abstract class AdDisplayMonitor(
    eventBus: EventBus?,
    val coroutineScope: CoroutineScope,
    val mediation: AdSdk,
    val adNetwork: AdSdk,
    private val adFormat: AdFormat,
    private val classNameList: List<String>,
    private var getForegroundClosableObject: (() -> Any?)?
) : CompletableTask(), EventsDataProvider {

    /**
     * Handler list returned by getEventsData and filled by fillEventsData.
     */
    private val eventsData: MutableList<EventBusParams<*>> = mutableListOf()

    val trackingState = AdSdkManager.blockListConfig
    private var eventBus: EventBus? = eventBus
    private var adSessionTracker: RevenueTracker? = null
    private var timeLimiter: FullscreenCloseTracker<Long>? = null
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    private var stateJob: Job? = null
    private var closedJob: Job? = null
    private var collectJob: Job? = null

    /**
     * Set only when errorLogger reports the ad activity was found; until then the combined-flow
     * collector ignores every pair.
     */
    private val resumed = java.util.concurrent.atomic.AtomicBoolean(false)
    /**
     * Carries whether the last stopped foreground activity's class is in classNameList; with no
     * replay, values emitted while no collector runs are dropped.
     */
    private val activityFlow = MutableSharedFlow<Boolean>()
    /**
     * Only onAdClosed emits here, and only true.
     */
    private val dialogFlow = MutableSharedFlow<Boolean>()

    /**
     * Timeout in seconds, converted with TimeUnit.SECONDS in waitForTimeLimit; zero or less leaves
     * the timer unscheduled.
     */
    @Volatile
    var publisherTimeout: Long = 0

    private var timeLimitJob: Job? = null
    /**
     * Milliseconds already waited across cancelled timer runs, subtracted from the timeout on each
     * restart.
     */
    private var totalDuration = 0L
    private var foregroundActivityRef: WeakReference<Activity>? = null
    private var dialogRef: WeakReference<Dialog>? = null

    override fun create(onDoneCallback: () -> Unit): CompletableTask? {
        // Returns null, so no task exists, when the cache is not enabled for this format and
        // network.
        if (!AdQualitySdkManager.interstitialCache.isEnabledFor(adFormat, adNetwork)) {
            return null
        } else {
            super.create(onDoneCallback)
            adSessionTracker = RevenueTracker(
                adFormat = adFormat,
                mediation = mediation,
                adNetwork = adNetwork,
                eventBus = eventBus,
            )
        }
        return this
    }

    /**
     * Callbacks given to FullscreenCloseTracker; the two error paths report the expected class
     * names alongside the current state.
     */
    private val errorLogger = object : ActivityCallback {
        override fun onActivityNotFound() {
            EventReporter.sendEvent(
                ErrorType.TL_ACTIVITY_NOT_FOUND,
                "Foreground Activity: ${ForegroundActivityManager.getForegroundActivity()?.javaClass?.name}\nCan not extract Ad Activity\nExpected Activities[${classNameList.joinToString(",")}]\nMediation [$mediation]\nAdNetwork [$adNetwork]\nAdFormat [$adFormat]"
            )
        }

        override fun onUnexpectedActivity(mainInfo: String, extractedActivityClassName: String) {
            EventReporter.sendEvent(
                ErrorType.TL_ACTIVITY_NOT_FOUND,
                "$mainInfo [$extractedActivityClassName]\nForeground Activity: ${ForegroundActivityManager.getForegroundActivity()?.javaClass?.name}\nExpected Activities[${classNameList.joinToString(",")}]\n",
                "Mediation [$mediation]\nAdNetwork [$adNetwork]\nAdFormat [$adFormat]\nPublisherTimeout [$publisherTimeout]\nTotalDuration [$totalDuration]"
            )
        }

        override fun onActivityFound(activity: WeakReference<Activity>) {
            // Once the ad activity is found the lifecycle watcher is removed, so a later stop no
            // longer pauses the timer.
            ActivityWatcher.unregisterIfSupported(foregroundActivityRef?.get(), lifecycleCallbacks)
            lifecycleCallbacks = null
            resumed.set(true)
        }
    }

    override fun fillEventsData() {
        // Each entry pairs an ad event with its handler; the type argument is the payload type the
        // handler receives.
        getEventsData().add(EventBusParams<Activity>(AdEvent.ON_AD_ACTIVITY_DISPLAYED) { onAdDisplayActivity(it) })
        getEventsData().add(EventBusParams<Dialog>(AdEvent.ON_AD_DIALOG_DISPLAYED) { onAdDisplayDialog(it) })
        getEventsData().add(EventBusParams<Any>(AdEvent.ON_AD_CLOSED) { onAdClosed(it) })
        getEventsData().add(EventBusParams<Array<AdBlockReason>>(AdEvent.ON_AD_BLOCKED) { onAdBlocked(it) })
    }

    open fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        stop()
    }

    open fun onAdClosed(ad: Any?) {
        // Marks the dialog side as closed for the status collector, then stop() cancels the timer
        // without a cause, so its completion handler calls finish().
        closedJob?.cancel()
        closedJob = coroutineScope.launch {
            dialogFlow.emit(true)
        }
        stop()
    }

    /**
     * A null dialog keeps any earlier reference; the timer restarts either way.
     */
    open fun onAdDisplayDialog(dialog: Dialog?) {
        dialog?.let {
            dialogRef = WeakReference(it)
        }
        scheduleTimeLimit()
    }

    open fun onAdDisplayActivity(activity: Activity?) {
        // Falls back to the current activity when the event carries none.
        foregroundActivityRef = activity?.let { WeakReference(it) }
            ?: WeakReference(ReflectionUtils2.getCurrentActivity())
        // Cancelling the previous collector keeps a single combine running per display.
        collectJob?.cancel()
        collectJob = coroutineScope.launch {
            // combine emits only after both flows have produced a value, then again on each later
            // value from either.
            activityFlow.combine(
                dialogFlow
            ) { isActivityDisplayed, isDialogClosed ->
                isActivityDisplayed to isDialogClosed
            }.collect { (isActivityDisplayed, isDialogClosed) ->
                // Only report once the watched ad activity has been stopped
                if (resumed.get().not()) return@collect
                // Since dialogFlow only ever carries true, the status in practice follows whether
                // the stopped activity matched classNameList.
                val status = if (isActivityDisplayed && isDialogClosed) {
                    IntegrationStatus.SUCCESS_TIME_LIMIT
                } else {
                    IntegrationStatus.FAILURE_TIME_LIMIT
                }
                AdFormatRegistry.bannerInstances[adFormat] = status
                // After a matching activity has stopped, further stop events are not needed.
                if (isActivityDisplayed) {
                    unregisterStopListener()
                }
            }
        }

        AdQualitySdkManager.clickThresholdManager
            .subscribe<WeakReference<Activity>>(
                AdEvent.APP_ON_FOREGROUND_ACTIVITY_STOPPED,
                ::onForegroundActivityStopped,
            )

        foregroundActivityRef?.get()?.let {
            // An activity outside classNameList is only reported; no lifecycle watch is attached,
            // so the timer runs without pausing.
            if (it.javaClass.name !in classNameList) {
                logDifferentActivity(it.javaClass.name)
            } else {
                // Stopping the activity pauses the timer with ForegroundTimeoutException, which
                // skips finish(); resuming restarts it with the remaining time.
                lifecycleCallbacks = ActivityWatcher.registerLifecycleCallbacks(
                    activity = it,
                    onStoppedCallback = {
                        stop(ForegroundTimeoutException())
                    },
                    onResumedCallback = {
                        scheduleTimeLimit()
                    },
                )
            }
        }
        scheduleTimeLimit()
    }

    open fun updateTimeLimit() {
        // Builds the tracker on the first timeout and reuses it afterwards.
        timeLimiter.let {
            if (it == null) {
                timeLimiter = FullscreenCloseTracker(
                    eventBus = eventBus,
                    coroutineScope = coroutineScope,
                    classNameList = classNameList,
                    eventBeforeClose = AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT,
                    eventAfterClose = AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    closeFullscreenAdActions = errorLogger,
                    getForegroundClosableObject = getForegroundClosableObject,
                )
            }
        }
        dialogRef?.get()?.let { timeLimiter?.setDialog(it) }
        timeLimiter?.onClosed(publisherTimeout)
    }

    override fun getEventsData(): MutableList<EventBusParams<*>> = eventsData

    /**
     * Cancelling the previous stateJob drops a still-pending emit, so only the latest stop is
     * reported.
     */
    private fun onForegroundActivityStopped(it: WeakReference<Activity>?) {
        it?.get()?.let {
            stateJob?.cancel()
            stateJob = coroutineScope.launch {
                activityFlow.emit(it.javaClass.name in classNameList)
            }
        }
    }

    private fun logDifferentActivity(extractedActivityClassName: String) {
        errorLogger.onUnexpectedActivity(
            "Different Activity for Lifecycle",
            extractedActivityClassName
        )
    }

    private fun scheduleTimeLimit() {
        // When not positive, nothing is scheduled and any running timer is left untouched.
        if (publisherTimeout > 0) {
            // Cancels a running timer with ForegroundTimeoutException so its completion handler
            // does not call finish() before the replacement starts.
            stop(ForegroundTimeoutException())
            timeLimitJob = coroutineScope.launch {
                waitForTimeLimit()
                if (isActive) {
                    // If the revenue tracker reports its high-CPM limit exceeded, the incident is
                    // reported instead of closing the ad; the job then completes normally and
                    // finish() runs.
                    adSessionTracker?.let { tracker ->
                        if (tracker.isHighCpmExceeded()) {
                            tracker.reportHighCpmIncident(publisherTimeout)
                            return@launch
                        }
                    }
                    updateTimeLimit()
                }
            }.apply {
                invokeOnCompletion {
                    // Normal completion or a plain cancellation from stop() ends the task; only a
                    // restart or an activity stop keeps it alive.
                    if (it !is ForegroundTimeoutException) {
                        finish()
                    }
                }
            }
        }
    }

    /**
     * With no cause the job gets a plain CancellationException, which the completion handler
     * treats as the end of the task.
     */
    private fun stop(cause: CancellationException? = null) {
        timeLimitJob?.cancel(cause)
        timeLimitJob = null
    }

    // Waits out the remaining timeout; time already spent is kept across cancellations
    private suspend fun waitForTimeLimit() {
        val start = System.currentTimeMillis()
        try {
            // Example: with publisherTimeout 10 and the ad activity stopped after 4000 ms,
            // totalDuration becomes 4000 and the resumed run delays 6000 ms; once totalDuration
            // reaches the timeout the delay is not positive and returns at once.
            delay(TimeUnit.SECONDS.toMillis(publisherTimeout) - totalDuration)
        } catch (e: CancellationException) {
            totalDuration += System.currentTimeMillis() - start
            // Rethrowing keeps the cancellation cause so the completion handler can tell a pause
            // from a stop.
            throw e
        }
    }

    /**
     * Bound references to the same method on the same object compare equal, so this names the same
     * handler subscribed in onAdDisplayActivity.
     */
    private fun unregisterStopListener() {
        AdQualitySdkManager.clickThresholdManager
            .unsubscribe<WeakReference<Activity>>(
                AdEvent.APP_ON_FOREGROUND_ACTIVITY_STOPPED,
                ::onForegroundActivityStopped,
            )
    }

    override fun releaseResources() {
        // Runs first with no cause, so a running timer's completion handler calls finish().
        stop()
        // Zero keeps any later scheduleTimeLimit call from starting a timer.
        publisherTimeout = 0
        getForegroundClosableObject = null
        lifecycleCallbacks = null
        foregroundActivityRef?.clear()
        dialogRef?.clear()
        timeLimitJob?.cancel()
        timeLimitJob = null
        eventBus = null

        stateJob?.cancel()
        stateJob = null
        closedJob?.cancel()
        closedJob = null
        collectJob?.cancel()
        collectJob = null

        unregisterStopListener()
        // Reset and dropped so a later timeout builds a fresh tracker.
        timeLimiter?.reset()
        timeLimiter = null

        adSessionTracker?.release()
        adSessionTracker = null
    }
}
