/*
 * Keeps the latest revenue JSON published on the event bus and turns it into a revenue figure that
 * feeds a high-CPM check and an incident report. The constructor subscribes to
 * ON_REVENUE_EXTRACTED, and release unsubscribes and drops both the bus and the data, so
 * getRevenue then returns the default and reports go nowhere. isHighCpmExceeded is what stores the
 * threshold, so it must run before reportHighCpmIncident for the report to include a limit.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmLimit

import org.json.JSONObject

class RevenueTracker(
    private var eventBus: EventBus?,
    private val adFormat: AdFormat,
    private val mediation: AdSdk,
    private val adNetwork: AdSdk,
    private var revenueData: JSONObject? = null
) {

    private var highCpmLimit: HighCpmLimit? = null
    /**
     * Returned whenever no data is held, the mediation is not one of those handled, or its
     * precision rule is not met.
     */
    private val defaultRevenue: Double = 1000.0

    init {
        eventBus?.subscribe(
            AdEvent.ON_REVENUE_EXTRACTED,
            this::onRevenueExtracted
        )
    }

    fun getRevenue(): Double {
        val el = revenueData ?: return defaultRevenue
        // Each mediation accepts the revenue only under its own precision rule; for example MAX
        // data with precision exact and revenue 2.5 gives 2.5, while precision estimated gives
        // 1000.0.
        return when (mediation) {
            //If precision exist
            AdSdk.ADMOB, AdSdk.GAM -> {
                // Any non-empty precision is accepted here, and a missing revenue key still yields
                // the default.
                if (!el.optString("precision").isNullOrEmpty()) el.optDouble(
                    "revenue",
                    defaultRevenue
                )
                else
                    defaultRevenue
            }
            //If revenue precision is exact
            AdSdk.MAX, AdSdk.APPLOVIN -> {
                if (el.optString("precision").equals("exact", ignoreCase = true))
                    el.optDouble("revenue", defaultRevenue)
                else
                    defaultRevenue

            }

            //If precision is BID
            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> {
                if (el.optString("precision").equals("BID", ignoreCase = true))
                    el.optDouble("revenue", defaultRevenue)
                else
                    defaultRevenue
            }

            else -> {
                defaultRevenue
            }
        }
    }

    fun reportHighCpmIncident(timeout: Long) {
        val highCpmIncidentData = HighCpmIncidentInfo(
            timeout = timeout,
            revenue = getRevenue(),
            highCpmLimit = highCpmLimit?.value,
            currency = "USD"
        )

        // With the bus dropped by release, the incident is built but not published.
        eventBus?.publish(
            AdEvent.ON_HIGH_CPM_INCIDENT,
            highCpmIncidentData
        )
    }

    fun release() {
        eventBus?.unsubscribe(
            AdEvent.ON_REVENUE_EXTRACTED,
            this::onRevenueExtracted
        )
        eventBus = null
        revenueData = null
    }

    fun isHighCpmExceeded(): Boolean {
        if (!AdQualitySdkManager.pixelCache.isEnabledFor(adFormat, adNetwork)) return false
        highCpmLimit = AdQualitySdkManager.pixelCache.getThreshold(adFormat, adNetwork)
        // A limit of 3.0 against revenue 2.5 gives false, against the default 1000.0 it gives
        // true, and a null threshold gives false.
        return highCpmLimit?.value?.let { it <= getRevenue() } ?: false
    }

    private fun onRevenueExtracted(revenueData: JSONObject?) {
        // A null payload keeps the previous data instead of clearing it.
        revenueData?.let {
            this.revenueData = revenueData
        }
    }

    /**
     * Information about the high CPM incident.
     *
     * @property currency The currency of the revenue, default is "USD".
     */
    data class HighCpmIncidentInfo(
        val timeout: Long,
        val revenue: Double? = 0.0,
        val highCpmLimit: Double? = 0.0,
        val currency: String = "USD"
    )
}
