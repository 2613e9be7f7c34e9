/*
 * Counts user clicks on a full-screen ad and, once enough clicks arrive after the ad has been
 * shown long enough, hands the threshold item to a close tracker on the coroutine scope and then
 * finishes the task. create() decides whether the feature runs at all and arms counting. The
 * handlers registered in fillEventsData feed display time and clicks into onAdClicked. Blocked,
 * closed and activity-found events disarm counting through the shared clickAllowed flag. The
 * tracker is built lazily and is torn down with the job in releaseResources.
 */
package com.mibefen.sdk.engine.features.clickthreshold

import android.app.Activity
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import p.haeg.mediation.ActivityCallback
import p.haeg.mediation.CompletableTask
import p.haeg.mediation.ErrorType
import p.haeg.mediation.EventBus
import p.haeg.mediation.EventBusParams
import p.haeg.mediation.EventReporter
import p.haeg.mediation.AdEvent
import p.haeg.mediation.EventsDataProvider
import p.haeg.mediation.AdQualitySdkManager
import p.haeg.mediation.FullscreenCloseTracker
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class ClickThresholdFeature(
    private val eventBus: EventBus?,
    private val coroutineScope: CoroutineScope,
    private val mediation: AdSdk,
    private val adNetwork: AdSdk,
    private val adFormat: AdFormat,
    private val classNameList: List<String>,
    private var foregroundClosableObjectGetter: (() -> Any?)?,
) :
    CompletableTask(),
    EventsDataProvider {

    /**
     * Incremented on every click while armed, before the display-time check, so clicks rejected as
     * too early still count toward the threshold; nothing shown resets it.
     */
    private val clickCount = AtomicInteger(0)
    /**
     * Set true only in create(); block, close and onActivityFound clear it, and nothing shown sets
     * it true again.
     */
    private val clickAllowed = AtomicBoolean(false)
    /**
     * Stays null until ON_AD_DISPLAYED, so clicks before that are counted but can never trigger.
     */
    private var lastDisplayTime: Long? = null
    private var clickThresholdItem: ClickThresholdData.ClickThresholdItem? = null
    private var clickThresholdManager: FullscreenCloseTracker<ClickThresholdData.ClickThresholdItem>? =
        null
    private var clickJob: Job? = null
    private lateinit var eventsData: List<EventBusParams<*>>

    /**
     * Passed to the tracker as its close actions; the two failure callbacks report the expected
     * activity names and the current click count, while a found activity stops further counting.
     */
    private val callback = object : ActivityCallback {
        override fun onActivityNotFound() {
            EventReporter.sendEvent(
                ErrorType.CT_ACTIVITY_NOT_FOUND,
                "Foreground Activity: ${ForegroundActivityManager.getForegroundActivity()?.javaClass?.name}" +
                        "\nCan not extract Ad Activity\n" +
                        "Expected Activities[${classNameList.joinToString(",")}]\n" +
                        "Mediation [$mediation]\n" +
                        "AdNetwork [$adNetwork]\n" +
                        "AdFormat [$adFormat]" +
                        "Number Of Clicks [${clickCount.get()}]\n"
            )
        }

        override fun onUnexpectedActivity(mainInfo: String, extractedActivityClassName: String) {
            EventReporter.sendEvent(
                ErrorType.CT_ACTIVITY_NOT_FOUND,
                "$mainInfo [$extractedActivityClassName]\n" +
                        "Foreground Activity: ${ForegroundActivityManager.getForegroundActivity()?.javaClass?.name}\n" +
                        "Expected Activities[${classNameList.joinToString(",")}]\n",
                "Mediation [$mediation]\n" +
                        "AdNetwork [$adNetwork]\n" +
                        "AdFormat [$adFormat]\n" +
                        "Number Of Clicks [${clickCount.get()}]\n"
            )
        }

        override fun onActivityFound(activity: WeakReference<Activity>) {
            clickAllowed.set(false)
        }
    }

    /**
     * Runs inside the job launched by onAdClicked; the tracker is created only on the first call,
     * so later triggers reuse it with the same getter.
     */
    private fun initClickThreshold() {
        if (clickThresholdManager == null) {
            clickThresholdManager = FullscreenCloseTracker(
                eventBus = eventBus,
                coroutineScope = coroutineScope,
                classNameList = classNameList,
                eventBeforeClose = AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD,
                eventAfterClose = AdEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                closeFullscreenAdActions = callback,
                getForegroundClosableObject = foregroundClosableObjectGetter
            )
        }
        clickThresholdItem?.let {
            clickThresholdManager?.onClosed(it)
        }
    }

    /**
     * Returns null, and leaves counting disarmed, when the format is not full-screen, the feature
     * is disabled for this format and network, or no threshold item exists.
     */
    override fun create(onDoneCallback: () -> Unit): CompletableTask? {
        if (!adFormat.isFullScreenFormat()) {
            return null
        }
        if (!AdQualitySdkManager.clickThreshold.isEnabledFor(adFormat, adNetwork)) {
            return null
        }
        clickThresholdItem =
            AdQualitySdkManager.clickThreshold.getThreshold(adFormat, adNetwork)
        if (clickThresholdItem == null) {
            return null
        }
        clickAllowed.set(true)
        return super.create(onDoneCallback)
    }

    /**
     * Must run before getEventsData, because reading the lateinit list earlier throws.
     */
    override fun fillEventsData() {
        eventsData = ArrayList<EventBusParams<*>>().apply {
            add(EventBusParams(AdEvent.ON_AD_CLICKED, ::onAdClicked))
            add(EventBusParams(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
            add(EventBusParams(AdEvent.ON_AD_CLOSED, ::onAdClosed))
            add(EventBusParams(AdEvent.ON_AD_DISPLAYED, ::onAdDisplayed))
        }
    }

    override fun getEventsData(): List<EventBusParams<*>> {
        return eventsData
    }

    @Synchronized
    fun onAdBlocked(reasons: Array<out AdBlockReason>?) {
        clickAllowed.set(false)
    }

    @Synchronized
    fun onAdClicked(referenceAd: Any?) {
        if (!clickAllowed.get()) {
            return
        }
        val currentClickCount = clickCount.incrementAndGet()
        val thresholdItem = clickThresholdItem ?: return
        val lastDisplayTime = lastDisplayTime ?: return
        // Truncates to whole seconds, so a click 2999 ms after display counts as 2 seconds.
        val currentDisplayTime = TimeUnit.MILLISECONDS.toSeconds(
            System.currentTimeMillis() - lastDisplayTime
        )
        // Remote settings only raise the item's limits when no fallback is in use
        val settingInfo = AdQualitySdkManager.clickThreshold.getSettingInfo(adFormat)
        val usesFallback = AdQualitySdkManager.clickThreshold.isSilent(adFormat)
        val remoteMinDisplayTime = if (!usesFallback) {
            settingInfo?.minDisplayTime ?: 0
        } else {
            0
        }
        // Example: item minDisplayTime 5 and remote 3 give 5; in fallback mode the remote value is
        // 0, so the item value stands.
        val minDisplayTimeSec = thresholdItem.minDisplayTime.coerceAtLeast(remoteMinDisplayTime)
        if (currentDisplayTime < minDisplayTimeSec) return
        val remoteMinClicks = if (!usesFallback) {
            settingInfo?.minClicks ?: 0
        } else {
            0
        }
        // Example: item numberOfUserClicks 2 and remote 4 give 4, so the third click returns and
        // the fourth, if at least 5 seconds in, triggers.
        val minClicks = thresholdItem.numberOfUserClicks.coerceAtLeast(remoteMinClicks)
        // Each qualifying click, including later ones while still armed, launches a new job and
        // overwrites clickJob.
        if (currentClickCount >= minClicks) {
            thresholdItem.actualNumberOfClicks = currentClickCount
            clickJob = coroutineScope.launch {
                if (isActive) {
                    initClickThreshold()
                }
            }
            // Completion handlers also run when the job is cancelled, so releaseResources
            // cancelling it still leads to finish().
            clickJob?.invokeOnCompletion {
                finish()
            }
        }
    }

    @Synchronized
    fun onAdClosed(referenceAd: Any?) {
        clickAllowed.set(false)
    }

    @Synchronized
    fun onAdDisplayed(referenceAd: Any?) {
        lastDisplayTime = System.currentTimeMillis()
    }

    /**
     * Cancels any pending trigger job first, then resets and drops the tracker so a later
     * initClickThreshold would build a new one.
     */
    override fun releaseResources() {
        clickJob?.cancel()
        clickJob = null
        foregroundClosableObjectGetter = null
        clickThresholdManager?.reset()
        clickThresholdManager = null
    }
}
