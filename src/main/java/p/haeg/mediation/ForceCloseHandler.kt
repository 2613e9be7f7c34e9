/*
 * Checks that a force-closed ad was blocked for the force-close reason and for the expected time,
 * cancelling the impression and reporting a message on each failed check. It acts only while
 * AbnormalAdMonitor is active and switches it off on entry. The expected time comes from a
 * per-network timeout map, raised to a configured floor that depends on the format.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd
import java.util.UUID
import java.util.concurrent.TimeUnit

class ForceCloseHandler(
    private val logs: String,
) : BaseAbnormalHandler() {

    fun handleForceClose(
        adFormat: AdFormat,
        adNetwork: AdSdk,
        impressionId: String,
        abnormalAd: AbNormalAd,
    ) {
        // The result is cleared first, so it stays false when the monitor is inactive or a check
        // fails.
        setResult(false)
        if (AbnormalAdMonitor.isActive) {
            // Clearing the flag before any check makes a repeated call return without reporting
            // again.
            AbnormalAdMonitor.isActive = false
            setLogs(logs)
            if (abnormalAd.blocked_triggers.isEmpty()) {
                val message = "Force close happened, but block reasons are empty in abnormal Ad!"
                AdImpressionRegistry.cancelImpression(
                    UUID.fromString(impressionId),
                    true, message
                )
                reportFailure(message)
                return
            }
            try {
                val forceCloseTrigger = abnormalAd.blocked_triggers.find {
                    it.toInt() == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id
                }
                if (forceCloseTrigger != AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id) {
                    val message = "Force close happened, but block reasons does not contains[APP_EXPERIENCE_FORCE_CLOSE_AD]!"
                    AdImpressionRegistry.cancelImpression(
                        UUID.fromString(impressionId),
                        true, message
                    )
                    reportFailure(message)
                }
                // Time from display to block in whole seconds; for example, display_time 1000 and
                // block_time 31500 give 30.
                val blockTime = TimeUnit.MILLISECONDS.toSeconds(abnormalAd.block_time - abnormalAd.display_time)
                // Interstitials read the interstitial timeout map and every other format the
                // rewarded map; a network missing from the map gives null, which the next check
                // counts as a failure.
                val blockingTime = if (adFormat == AdFormat.INTERSTITIAL) {
                    AdQualitySdkManager.interstitialCache.getInterstitialTimeouts()?.get(adNetwork)?.toLong()
                        ?.coerceAtLeast(AdSdkManager.blockListConfig.fcCacheMinutes)
                } else {
                    AdQualitySdkManager.interstitialCache.getRewardedTimeouts()?.get(adNetwork)?.toLong()
                        ?.coerceAtLeast(AdSdkManager.blockListConfig.restrictedCacheMinutes)
                }
                if (blockingTime == null || blockTime != blockingTime) {
                    val errorMessage = "Blocking time is not correct: is[$blockTime]Seconds should be[$blockingTime]"
                    AdImpressionRegistry.cancelImpression(
                        UUID.fromString(impressionId),
                        true, errorMessage
                    )
                    reportFailure(errorMessage)
                }
            } catch (e: Exception) {
                // Errors inside the checks, such as an impressionId that UUID.fromString rejects,
                // are reported here instead of thrown.
                EventReporter.reportException(e)
            }
        }
    }
}
