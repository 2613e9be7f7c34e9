/*
 * Works out which ad network won the current mediation auction by reading the state of the
 * mediation SDK's network listeners through reflection, then reports it through the callback.
 * start clears old state, records the ad, and launches a coroutine that waits, then polls until a
 * SHOWING or SHOW listener carries the same auction id. If polling ends or times out without a
 * match, detectWinner picks the top-revenue LOADED impression instead. The winning network name is
 * kept so that isWinner can later check a shown ad against it, and stop cancels the job and clears
 * state.
 */
package p.haeg.mediation

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData

import java.util.concurrent.CancellationException

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import p.haeg.mediation.AdUtils.isClassAvailable

class WinnerDetector(private val coroutineScope: CoroutineScope?, private val callback: ((AdInfo?, hasError: Boolean) -> Unit)?, private val timeoutForDetectorMS: Long) {
    private var detectionJob: Job? = null
    private var currentAdInfo: AdInfo? = null
    /**
     * Written by dispatchResult inside the detection coroutine and read by isWinner; while null or
     * blank, isWinner answers false.
     */
    @Volatile private var winnerAdNetwork: String? = null
    /**
     * Cached by getListeners until reset; stays null when the lookup finds nothing, so the next
     * call looks again.
     */
    private var listeners: Set<NetworkInitializationListener>? = null

    private val listenerClassName: String = "com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener"

    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Any failure other than cancellation becomes an error callback for the current ad, so
            // cancelling through stop reports nothing.
            currentAdInfo?.takeIf { exception !is CancellationException }?.let { callback?.invoke(it, true) }
        }
    }

    private fun getImpressionData(adNetworkData: NetworkInitializationListener): ImpressionData? {
        // Only impressions from the current ad's auction count; a listener still holding another
        // auction yields null.
        return adNetworkData.toImpressionData()?.takeIf { it.auctionId == currentAdInfo?.auctionId }
    }

    private fun Any.toImpressionData(): ImpressionData? {
        return ReflectionUtils3.resolve(ImpressionData::class.java, this, 1)
    }

    @Synchronized
    fun isWinner(adInfo: AdInfo?): Boolean {
        // With no known winner, no comparison is made and the show controller is not notified.
        if (winnerAdNetwork.isNullOrBlank()) return false
        val result = adInfo?.adNetwork == winnerAdNetwork
        if (adInfo != null) {
            // A match marks the ad as shown; a mismatch records this ad's result instead. A null
            // adInfo returns false without notifying.
            notifyShowController(result, adInfo)
        }
        return result
    }

    private fun notifyShowController(validity: Boolean, adInfo: AdInfo) {
        ScopeManager.getDefaultScope().launch(AdShowController.dispatcher()) {
            if (validity) AdShowController.markShown() else AdShowController.markResult(adInfo)
        }
    }

    private fun pickWinner(impressionDataList: List<ImpressionData>, winner: ImpressionData?): ImpressionData? {
        val unityBid = impressionDataList.find { it.adNetwork == "unityads" }
        // A unityads impression replaces the chosen winner when their revenues are equal, e.g.
        // winner 0.5 from another network and unityads at 0.5 gives unityads.
        return unityBid?.takeIf { it.revenue == winner?.revenue } ?: winner
    }

    private fun getListeners(): Set<NetworkInitializationListener>? {
        if (listeners == null) {
            listeners = IronSourceReflectionCache.getInstance().getSdkObject()?.let { ReflectionUtils3.getObjectsOrEmpty(NetworkInitializationListener::class.java, it, 6).toSet().takeIf { set -> set.isNotEmpty() } }
        }
        return listeners
    }

    private fun dispatchResult(adInfo: AdInfo?) {
        val scope = this.coroutineScope ?: return
        // Throws if the scope was cancelled, so a stopped detection never calls back.
        scope.ensureActive()
        val handled = adInfo?.let {
            // A non-null result records the winning network and reports success; a null result
            // reports an error for the current ad.
            winnerAdNetwork = it.adNetwork
            callback?.invoke(it, false)
            true
        } ?: false
        if (!handled) {
            callback?.invoke(currentAdInfo, true)
        }
    }

    private fun addCurrentImpression(impressionDataList: MutableList<ImpressionData>) {
        val adInfo = currentAdInfo
        if (adInfo != null) {
            // The current ad's own impression joins the candidates, so it can still win against
            // the loaded networks.
            val currentImpression = adInfo.toImpressionData()
            if (currentImpression != null)
                impressionDataList.add(currentImpression)
        }
    }

    /**
     * Reports an error when more than one network is in the SHOWING or in the SHOW state
     */
    private fun List<AdNetworkEntry>.reportDuplicates() {
        filter { it.status == "SHOWING" }.let {
            if (it.size > 1) {
                reportUnusualStatus("SHOWING", it)
            }
        }
        filter { it.status == "SHOW" }.let {
            if (it.size > 1) {
                reportUnusualStatus("SHOW", it)
            }
        }
    }

    private fun reportUnusualStatus(status: String, adNetworkList: List<AdNetworkEntry>) {
        EventReporter.sendEvent(ErrorType.LEVELPLAY_MEDIATION_PROBLEM, "We have unusual multiple enum status[$status] while detecting winner of LevelPlay mediation: $currentAdInfo", adNetworkList.map { it.listener.toImpressionData() }.joinToString( separator = "\n"))
    }

    private fun detectWinner() {
        // A SHOW or SHOWING listener from the current auction wins outright and ends the search;
        // LOADED listeners only become candidates.
        getListeners()?.takeIf { it.isNotEmpty() }?.let { listenerSet ->
            val impressionDataList = mutableListOf<ImpressionData>()

            for (listener in listenerSet) {
                val status = IronSourceReflectionCache.getInstance().getEnumValue(listener)
                if (listOf("SHOW", "SHOWING").contains(status?.name)) {
                    val impressionData = getImpressionData(listener)
                    if (impressionData != null) {
                        dispatchResult(AdInfo(impressionData))
                        return
                    }
                } else {
                    if (status?.name == "LOADED") {
                        getImpressionData(listener)?.let { impressionDataList.add(it) }
                    }
                }
            }

            addCurrentImpression(impressionDataList)
            // Bids take priority over rates: with BID revenues 0.2 and 0.4 and a RATE of 0.9, the
            // 0.4 bid wins, because RATE entries are used only when no BID exists.
            val winnerData = impressionDataList.filter { it.precision == "BID" }
                .ifEmpty { impressionDataList.filter { it.precision == "RATE" } }
                .sortedBy { it.revenue }
                .lastOrNull()

            dispatchResult(
                pickWinner(
                    impressionDataList = impressionDataList,
                    winner = winnerData
                )?.let { AdInfo(it) }
            )
            return
        }
        // Without any listeners there is nothing to compare, so an error is reported for the
        // current ad.
        coroutineScope?.let {
            it.ensureActive()
            callback?.invoke(currentAdInfo, true)
        }
    }

    fun stop() {
        detectionJob?.cancel()
        reset()
    }

    fun start(adInfo: AdInfo, adLoadDelay: Long) {
        // Clears the previous detection's winner, listeners and ad before recording the new one.
        reset()
        currentAdInfo = adInfo

        // Without the listener class on the classpath, detection cannot run, so an error is
        // reported at once and no coroutine starts.
        if (!isClassAvailable(listenerClassName)) {
            callback?.invoke(adInfo, true)
            return
        }

        detectionJob = coroutineScope?.launch(exceptionHandler) {
            // False means polling gave up or timed out without dispatching, so the fallback
            // selection by revenue runs.
            if (!waitForDetection(adLoadDelay)) {
                ensureActive()
                detectWinner()
            }
        }
    }

    private fun reset() {
        winnerAdNetwork = null
        listeners = null
        currentAdInfo = null
    }

    private suspend fun CoroutineScope.pollForWinner(adLoadDelay: Long): Boolean {
        while (true) {

            val adNetworkList = getListeners()?.mapNotNull { listener ->
                val enumValue = IronSourceReflectionCache.getInstance().getEnumValue(listener)
                enumValue?.let { AdNetworkEntry(it.name, listener) }
            } ?: emptyList()

            // A SHOWING listener takes precedence over one in SHOW.
            var targetListener = adNetworkList.firstOrNull { it.status == "SHOWING" }?.listener
            if (targetListener == null) {
                targetListener = adNetworkList.firstOrNull { it.status == "SHOW" }?.listener
            }

            adNetworkList.reportDuplicates()

            targetListener?.let {
                it.toImpressionData()?.let {
                    if (it.auctionId == currentAdInfo?.auctionId) {
                        dispatchResult(AdInfo(it))
                        return true
                    }
                }
            }

            // Polling continues only while some network is still LOADING or INIT_IN_PROGRESS; if
            // every network has settled without a match, this returns false and detectWinner takes
            // over.
            val remaining = adNetworkList.filter { it.status == "LOADING" || it.status == "INIT_IN_PROGRESS" }
            if (remaining.isEmpty() || !isActive) return false
            coroutineScope?.ensureActive()
            delay(adLoadDelay)
        }
    }

    private suspend fun waitForDetection(adLoadDelay: Long): Boolean {
        // A timeout yields null, which becomes false and so also leads to detectWinner; the first
        // poll comes only after one adLoadDelay.
        return withTimeoutOrNull(timeoutForDetectorMS) {
            if (!isActive) {
                return@withTimeoutOrNull false
            }
            coroutineScope?.ensureActive()
            delay(adLoadDelay)
            pollForWinner(adLoadDelay)
        } ?: false
    }
}
