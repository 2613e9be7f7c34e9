/*
 * Judges one native ad against block-list rules once and caches the verdict. resolve reads the
 * ad's JSON through the loader's converter, sorts each parsed rule's action into block or report
 * reasons and builds an AdResult from them. On a block it pauses rendering and publishes an event.
 * Any block or report sends a backend report, and the presenter hears the verdict only while
 * active. Because the ad is held in a WeakReference, resolve returns null once the ad is collected
 * or released.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * The verdict on one native ad analysed through direct mediation: the network's converter reads
 * the ad as JSON, the block list rules (AdConfig) judge it, and the verdict goes to the presenter
 * (the events bridge) while the holder is active. A blocked ad is paused; a blocked or reported
 * ad's report goes to the backend.
 */
class AdResultHolder<T>(
    private val nativeDetails: AdInfoPair?,
    nativeAd: Any?,
    @Suppress("UNUSED_PARAMETER") enricher: DataEnricher3?,
    private val eventBus: EventBus,
    private val publisherListener: AHListener?,
    private val presenter: AdConfig2?,
) {
    private val nativeAdRef = WeakReference(nativeAd)
    private val rules = AdConfig()
    private var result: AdResult? = null
    private var active = true

    /**
     * Judges the ad once; later calls give the same result. Null while there is no ad or no
     * converter for it.
     */
    fun resolve(): AdResult? {
        // The cached verdict returns early, so rules, events and reports run at most once per
        // holder until release.
        result?.let { return it }
        val ad = nativeAdRef.get() ?: return null
        val details = nativeDetails ?: return null
        val loader = details.loader
        // When extractJson gives null, toJson is tried and any exception from it becomes null, so
        // json can still be null when it reaches parseRules and the report.
        val json = details.adInfo.extractJson(ad, loader.dataHolder)
            ?: runCatching { details.adInfo.toJson(ad) }.getOrNull()
        // Sets drop duplicate reasons when several rules share one.
        val blockReasons = mutableSetOf<AdBlockReason>()
        val reportReasons = mutableSetOf<AdBlockReason>()
        val parsedRules = rules.parseRules(json)
        for (rule in parsedRules) {
            // Actions other than the two send actions add no reason.
            when (rule.getAction(false)) {
                AdBlockRule.Action.BLOCK_AND_SEND -> blockReasons.add(rule.reason)
                AdBlockRule.Action.REPORT_AND_SEND -> reportReasons.add(rule.reason)
                else -> {}
            }
        }
        val adResult = AdResult(AdStateResult.VERIFIED)
        adResult.blockReasons.addAll(blockReasons)
        adResult.reportReasons.addAll(reportReasons)
        // REPORTED is applied before BLOCKED, so when both kinds of reason exist the block state
        // is requested last.
        if (reportReasons.isNotEmpty()) adResult.changeAdStateIfNeeded(AdStateResult.REPORTED)
        if (blockReasons.isNotEmpty()) {
            adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED)
            loader.pauseRendering()
            eventBus.publish(AdEvent.ON_AD_BLOCKED, blockReasons.toTypedArray())
        }
        // The verdict is cached before the report and presenter calls, so a resolve made from
        // inside them returns it instead of judging again.
        result = adResult
        if (blockReasons.isNotEmpty() || reportReasons.isNotEmpty()) {
            // The report carries one rule: the first block rule, else the first report rule. For
            // example, rules [report A, block B] send B.
            val sentRule = parsedRules.firstOrNull { it.getAction(false) == AdBlockRule.Action.BLOCK_AND_SEND }
                ?: parsedRules.firstOrNull { it.getAction(false) == AdBlockRule.Action.REPORT_AND_SEND }
            sendReport(ad, loader, json, sentRule, blockReasons.isNotEmpty())
        }
        // While inactive the verdict is still computed, cached and sent to the backend, and only
        // the presenter call is skipped.
        if (active) {
            if (blockReasons.isEmpty() && reportReasons.isEmpty()) {
                presenter?.reportVerified(ad, AdFormat.NATIVE, loader.adSdk, loader.adUnitId, publisherListener)
            } else {
                presenter?.reportBlocked(
                    ad, AdFormat.NATIVE, loader.adSdk, loader.resolveAdId(ad), loader.adUnitId,
                    publisherListener, blockReasons, reportReasons, null, null
                )
            }
        }
        return adResult
    }

    /** Posts the ad's report to the backend, as the web view renderer does for the other formats. */
    private fun sendReport(ad: Any, loader: AdAdapter2, json: JSONObject?, rule: AdBlockRule?, blocked: Boolean) {
        val payload = AdRequestPayload(loader.adUnitId, loader.adSdk)
        payload.setPrimaryAdFormat(AdFormat.NATIVE)
        payload.setAdFormat(AdFormat.NATIVE)
        payload.setMediatorSdk(loader.mediatorSdk)
        payload.setCustomId(loader.resolveAdId(ad))
        payload.setContent(json)
        payload.setBidInfo(rule)
        // The response callback ignores all three of its arguments.
        TaskScheduler.getInstance().schedule(
            AdReportRequest(blocked, false, false, payload, ReportResponse::class.java) { _, _, _ -> })
    }

    fun currentResult(): AdResult? = result

    fun activate() {
        active = true
    }

    /**
     * While inactive, verdicts are kept but not passed on.
     */
    fun deactivate() {
        active = false
    }

    /**
     * After release the ad reference is cleared, so a later resolve returns null.
     */
    fun release() {
        result?.releaseResources()
        result = null
        nativeAdRef.clear()
        rules.clear()
    }
}
