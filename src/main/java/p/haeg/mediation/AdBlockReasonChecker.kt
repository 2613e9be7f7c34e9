/*
 * Returns true only when some reason in the array is the force-close or clicks-threshold reason,
 * and false for a null or empty array.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason

object AdBlockReasonChecker {
    fun hasBlockingReason(reasons: Array<AdBlockReason>?): Boolean {
        return reasons?.any { reason ->
            reason == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD ||
                    reason == AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD
        } ?: false
    }
}
