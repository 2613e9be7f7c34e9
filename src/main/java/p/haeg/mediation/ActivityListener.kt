/*
 * Routes each verdict or not-verified reason to whichever of its two optional listeners is set,
 * building an AdIncidentInfo for the analyze listener. attach and detach toggle the ad object's
 * membership in a weak set. Both delivery methods return early for ads in that set, so a detached
 * ad gets no callbacks until attach is called.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import java.util.Collections
import java.util.WeakHashMap

/**
 * One direct-mediation caller registered on an events bridge (AdConfig2): the analyzeAd listener
 * or the deprecated verifyAd listener. It passes the verdicts on, except for ads detached from it
 * (a force-closed ad is detached until it is attached again).
 */
class ActivityListener @JvmOverloads constructor(
    val verificationListener: AdVerificationListener? = null,
    val listener: AHAnalyzeListener? = null,
) {
    /**
     * Weak keys let a detached ad be garbage collected without a matching attach. Membership is
     * judged by the ad's equals and hashCode.
     */
    private val detachedAds: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    fun attach(params: AdNetworkParams) {
        // If the ad object is already gone nothing changes, since a collected ad has also left the
        // set.
        params.mediatorExtraData.adObjectIfAlive?.let { detachedAds.remove(it) }
    }

    fun detach(params: AdNetworkParams) {
        params.mediatorExtraData.adObjectIfAlive?.let { detachedAds.add(it) }
    }

    fun onVerdict(ad: Any?, adFormat: AdFormat, adSdk: AdSdk, creativeId: String?, adUnitId: String?, result: AdResult) {
        // A null ad can never be in the set, so results for it always pass through.
        if (ad != null && detachedAds.contains(ad)) return
        // For verdicts the analyze listener is called before the verification listener;
        // onNotVerified uses the opposite order.
        listener?.onAdAnalyzed(
            AnalysisResultMapper.toAnalysisResult(result.getAdState()),
            incidentInfo(ad, adFormat, adSdk, adUnitId, creativeId)
        )
        verificationListener?.onAdQualityChanged(ad, adFormat, result)
    }

    fun onNotVerified(ad: Any?, adFormat: AdFormat, adSdk: AdSdk, adUnitId: String?, reason: DirectMediationAdNotVerifyReason) {
        if (ad != null && detachedAds.contains(ad)) return
        verificationListener?.onAdNotVerified(ad, adFormat, reason, adSdk.id, adSdk.getName(), System.currentTimeMillis())
        listener?.onAdAnalyzed(
            AnalysisResultMapper.toAnalysisResult(reason),
            incidentInfo(ad, adFormat, adSdk, adUnitId, null)
        )
    }

    companion object {
        @JvmStatic
        fun incidentInfo(ad: Any?, adFormat: AdFormat, adSdk: AdSdk, adUnitId: String?, creativeId: String?): AdIncidentInfo {
            val info = AdIncidentInfo()
            info.view = ad
            info.adFormat = adFormat
            info.adNetwork = adSdk
            info.unitId = adUnitId
            info.creativeId = creativeId
            return info
        }
    }
}
