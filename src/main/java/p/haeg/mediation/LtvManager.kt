/*
 * Tracks how many seconds of app sessions have built up since the last report and sends them
 * together with stored LTV ads once a configured interval has passed. Three preference keys carry
 * the state between launches: "ltltvd" holds the accumulated seconds, "ltltv" the last session
 * timestamp, and "stltv" when the current period began. startSession checks the interval against
 * the previous timestamp and then records a new start. accumulateSessionLtv adds the elapsed time
 * to the total. Both do nothing when LTV is disabled in blockListConfig, and both run their work
 * on an IO coroutine.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.engine.features.ltv.LtvMetaData
import com.mibefen.sdk.network.endpoints.LtvEndpoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object LtvManager {

    /**
     * Null until startSession runs in this process. While it is null, accumulateSessionLtv adds
     * nothing and only updates "ltltv".
     */
    private var sessionStartTime: Long? = null

    /**
     * In-memory copy of "ltltvd". It is loaded lazily in checkThresholdIfConfigLoaded and treated
     * as 0 when still null.
     */
    private var ltvSeconds: Int? = null

    fun accumulateSessionLtv() {
        AdSdkManager.blockListConfig.isLtvEnabled.let {
            if (!it) return
            ScopeManager.getDefaultScope().launch(Dispatchers.IO) {
                val now = System.currentTimeMillis()
                sessionStartTime?.let { startTime ->
                    val durationSeconds = ((now - startTime) / 1000).toInt()
                    val current = ltvSeconds ?: 0
                    val newTotal = current + durationSeconds
                    ltvSeconds = newTotal
                    PreferenceStore.getInstance().putInt("ltltvd", newTotal)
                }
                PreferenceStore.getInstance().putLong("ltltv", now)
            }
        }
    }

    fun startSession() {
        AdSdkManager.blockListConfig.isLtvEnabled.let {
            if (!it) return
            ScopeManager.getDefaultScope().launch(Dispatchers.IO) {
                // The threshold check must run before "ltltv" is overwritten, because it measures
                // the gap from the timestamp left by the previous session.
                checkThresholdIfConfigLoaded()
                sessionStartTime = System.currentTimeMillis()
                PreferenceStore.getInstance().putLong("ltltv", sessionStartTime!!)
            }
        }
    }

    private fun getLtvAdsList(): List<LtvAd> {
        return LtvAdStorage.readAll()
    }

    /**
     * Begins a new reporting period by stamping "stltv" with the current time and resetting the
     * persisted and in-memory totals to 0.
     */
    fun saveNewLtvThreshold() {
        PreferenceStore.getInstance().putLong("stltv", System.currentTimeMillis())
        PreferenceStore.getInstance().putInt("ltltvd", 0)
        ltvSeconds = 0
    }

    /**
     * A stored time of 0 means nothing was ever recorded and never counts as expired. Example:
     * last 1_000, threshold 500, now 2_000 gives 1_000 > 500, which is true.
     */
    fun isThresholdExpired(lastAppForegroundTime: Long, appForegroundThreshold: Long): Boolean {
        return lastAppForegroundTime > 0 &&
                System.currentTimeMillis() - lastAppForegroundTime > appForegroundThreshold
    }

    private fun checkThresholdIfConfigLoaded() {
        val lastAppForegroundTime = PreferenceStore.getInstance().getLong("ltltv", 0)
        val checkInterval = AdSdkManager.blockListConfig.ltvThresholdMillis
        when {
            isThresholdExpired(lastAppForegroundTime, checkInterval) -> {
                sendLtvData(checkInterval)
                // When the send went ahead, saveNewLtvThreshold has already set ltvSeconds to 0.
                // In that case this load is skipped, and it only runs when there were no ads to
                // send.
                if (ltvSeconds == null) {
                    ltvSeconds = PreferenceStore.getInstance().getInt("ltltvd", 0)
                }
            }

            ltvSeconds == null -> {
                ltvSeconds = PreferenceStore.getInstance().getInt("ltltvd", 0)
            }
        }
    }

    /**
     * Resets the period only while the SDK reports that it is initializing.
     */
    fun persistIfNeeded() {
        if (AdQualitySdkManager.isInitializing.get()) {
            saveNewLtvThreshold()
        }
    }

    fun sendLtvData(threshold: Long) {
        // The report is built from persisted values, not from the in-memory fields, so it includes
        // time saved by earlier processes.
        val ltvMetaData = LtvMetaData(
            PreferenceStore.getInstance().getInt("ltltvd", 0),
            PreferenceStore.getInstance().getLong("stltv", 0L),
            PreferenceStore.getInstance().getLong("ltltv", 0L),
            threshold
        )
        val ads = getLtvAdsList()
        // With no stored ads nothing is sent, and the period is not reset, so the time keeps
        // building up.
        if (ads.isEmpty()) {
            return
        }
        val loadRequest = LtvEndpoint(ltvMetaData, ads)
        EndpointRequests.execute(
            loadRequest,
            callback = { result, _, _ ->
                onLtvAdsResult(ads, result)
            }
        )
        // The period is reset right after the request is handed off, without waiting for its
        // outcome.
        saveNewLtvThreshold()
    }

    private fun onLtvAdsResult(
        ltvAds: List<LtvAd>,
        result: LoadResult
    ) {
        // The sent ads are deleted whatever the result holds, so a failed request does not cause
        // them to be sent again.
        ScopeManager.getDefaultScope().launch(Dispatchers.IO) {
            LtvAdStorage.deleteRange(ltvAds)
        }
    }
}
