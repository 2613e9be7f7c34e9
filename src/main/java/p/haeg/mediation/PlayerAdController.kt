/*
 * Waits for two inputs, the ad request params and the player info, then reports them once before
 * finishing. The params arrive through the ON_PARAMS_READY handler. The player info arrives
 * through the playerMuter callback, which ON_AD_PLAYER_DATA_READY triggers. Both land in state
 * flows that a combine joins, and the first pair with both sides set has any remote video URL
 * copied in before an AdSessionReport is sent on the IO dispatcher. Null data, a player that does
 * not start unmuted, a blocked or closed ad, or any exception all call releaseAndFinish. Because
 * releaseResources nulls the flows, handlers that fire later do nothing.
 */
package p.haeg.mediation

import android.net.Uri

import com.mibefen.sdk.engine.AdBlockReason

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import p.haeg.mediation.AdEvent.ON_AD_BLOCKED
import p.haeg.mediation.AdEvent.ON_AD_CLOSED
import p.haeg.mediation.AdEvent.ON_AD_PLAYER_DATA_READY
import p.haeg.mediation.AdEvent.ON_PARAMS_READY
import p.haeg.mediation.AdEvent.ON_PLAYER_DURATION_READY

/**
 * Prepares the player for extraction of params from the ad after it's loaded
 * */
internal class PlayerAdController(
    coroutineScope: CoroutineScope,
    private var eventBus: EventBus?,
    private var playerMuter: AdCallback?
) : CompletableTask(), EventsDataProvider {
    /**
     * Filled by fillEventsData and returned as-is by getEventsData.
     */
    private val eventsData = mutableListOf<EventBusParams<*>>()
    override fun getEventsData(): List<EventBusParams<*>> = eventsData
    private val scope = coroutineScope
    /**
     * A StateFlow keeps only its latest value, so params that arrive before the player info are
     * still there when the combine starts collecting.
     */
    private var paramsFlow: MutableStateFlow<AdRequestPayload?>? =
        MutableStateFlow(null)
    private var playerFlow: MutableStateFlow<PlayerInfo?>? =
        MutableStateFlow(null)

    /**
     * Any uncaught exception in playerJob is logged and tears the task down.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        ErrorLogger.logError(throwable)
        releaseAndFinish()
    }

    private var playerJob: Job? = null

    private fun launchPlayerFlow() {
        if (playerFlow != null && paramsFlow != null) {
            playerJob = (scope + exceptionHandler).launch {
                // The flows may have been nulled by releaseResources before this coroutine runs,
                // in which case it ends quietly.
                val playerStateFlow = playerFlow ?: return@launch
                playerJob?.ensureActive()

                val zippedParamsPlayerFlow = paramsFlow?.combine(playerStateFlow) { params, player ->
                    playerJob?.ensureActive()

                    // Yields null until both sides are set; for example, params set with a null
                    // player gives null, which filterNotNull drops.
                    return@combine Pair(params ?: return@combine null, player ?: return@combine null)
                }

                // Suspends until the first complete pair, then stops collecting, so each job
                // processes at most one pair.
                val zipped = zippedParamsPlayerFlow?.filterNotNull()?.first()
                runSafely {
                    zipped?.let { zippedValues ->
                        val (params, player) = zippedValues
                        // hand a remote video url over to the params
                        if (isValidVideoUrl(player.videoUrl))
                            // Only URLs with a real non-file scheme are copied; see
                            // isValidVideoUrl.
                            params.setAutoplayValue(player.videoUrl)
                        playerJob?.ensureActive()
                        processParams(params)
                    }
                }
            }
        } else {
            releaseAndFinish()
        }
    }

    /**
     * Prepares the data of explicitly set player
     * */
    private fun onPlayerDataReady(data: Any?) {
        // Null player data ends the task at once.
        if (data == null) {
            releaseAndFinish()
            return
        }
        playerMuter?.let {
            it.onAdEvent(data, object : PlayerInfoListener {
                override fun onPlayerInfo(playerInfo: PlayerInfo?) {
                    if (playerInfo == null) {
                        releaseAndFinish()
                        return
                    }
                    // Send player's total duration to the event bus
                    eventBus?.publish(ON_PLAYER_DURATION_READY,playerInfo.duration)
                    // Only a player that starts unmuted continues; a muted start finishes without
                    // sending a report.
                    if (playerInfo.initialPlaybackState == MuteState.UnMuted) {
                        playerFlow?.value = playerInfo
                        launchPlayerFlow()
                    } else {
                        releaseAndFinish()
                    }
                }
            })
        } ?: run {
            releaseAndFinish()
        }
    }

    /**
     * Process the params extracted from the player
     * */
    private fun processParams(params: AdRequestPayload) {
        //pass the params on for processing, then finish
        scope.launch(Dispatchers.IO) {
            // The task finishes after the report call returns.
            EndpointRequests.execute(AdSessionReport(params))
            releaseAndFinish()
        }
    }

    private fun isValidVideoUrl(url: String?): Boolean {
        if (url == null) return false

        val uri = Uri.parse(url)

        return if (uri != null) {
            val scheme = uri.scheme

            !(scheme == "file" || scheme.isNullOrBlank())
        } else {
            false
        }
    }

    private fun releaseAndFinish() {
        releaseResources()
        finish()
    }

    override fun create(
        onDoneCallback: () -> Unit
    ): CompletableTask? {
        // Returns null, so no task is created, unless the SDK is initializing, ads are allowed and
        // a playerMuter exists; otherwise it registers the callback and returns itself.
        return if (!AdQualitySdkManager.isInitializing.get() || !MuteHelper.isAdsAllowed() || playerMuter == null) {
            null
        } else {
            super.create(onDoneCallback)
            this
        }
    }

    override fun fillEventsData() {
        // ON_PARAMS_READY feeds paramsFlow, ON_AD_PLAYER_DATA_READY starts the player path, and
        // ON_AD_BLOCKED and ON_AD_CLOSED both end the task.
        eventsData.add(EventBusParams(ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady))
        eventsData.add(
            EventBusParams(
                ON_PARAMS_READY,
                ::onParamsReady
            )
        )
        eventsData.add(EventBusParams(ON_AD_BLOCKED, ::onAdBlocked))
        eventsData.add(EventBusParams(ON_AD_CLOSED, ::onAdClosed))
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>) {
        releaseAndFinish()
    }
    private fun onAdClosed(any: Any) {
        releaseAndFinish()
    }

    private fun onParamsReady(params: AdRequestPayload?) {
        // After release paramsFlow is null, so late params are dropped.
        paramsFlow?.apply { value = params }
    }

    override fun releaseResources() {
        // The job is cancelled first, so ensureActive stops an in-flight combine, and playerMuter
        // gets onReady before its reference is dropped.
        playerJob?.cancel()
        playerJob = null
        playerMuter?.onReady()
        playerMuter = null
        paramsFlow = null
        playerFlow = null
        eventBus = null
    }
}
