/*
 * Process-wide registry that finds tracked ad instance keys by UUID and shuts them down. Finishing
 * and cancelling both stop tracking and then release the matched key. Both do nothing when no key
 * has that UUID.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.UUID

object AdImpressionRegistry {
    private val impressions = mutableListOf<AdInstanceKey>()
    private val impressionData = mutableMapOf<AdInstanceKey, Any?>()

    var adSdk: AdSdk = AdSdk.NONE
    var adFormat: AdFormat = AdFormat.SPLASH_SCREEN

    /**
     * Linear scan that returns the first key with a matching uuid, or null.
     */
    fun findImpression(impressionUuid: UUID) = impressions.find { it.uuid == impressionUuid }

    fun finishImpression(impressionUuid: UUID, status: Boolean, info: String) {
        findImpression(impressionUuid)?.let {
            it.stopTracking()
            it.release()
        }
    }

    fun cancelImpression(impressionUuid: UUID, status: Boolean, info: String) {
        findImpression(impressionUuid)?.let {
            it.stopTracking()
            it.release()
        }
    }
}
