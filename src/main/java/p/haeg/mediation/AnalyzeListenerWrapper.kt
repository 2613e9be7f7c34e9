/*
 * Wraps an optional analyze listener. It forwards every analysis result, then removes the analyzed
 * view from AdQualitySdkManager tracking when the ad is native.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

class AnalyzeListenerWrapper(val listener: AHAnalyzeListener?) :
    AHAnalyzeListener {

    fun handleNativeAd(adFormat: AdFormat?, adObject: Any?) {
        when (adFormat) {
            AdFormat.NATIVE -> {
                AdQualitySdkManager.removeAd(adObject, AdFormat.NATIVE)
            }
            else -> {}
        }
    }

    override fun onAdAnalyzed(result: AdAnalysisResult, info: AdIncidentInfo) {
        listener?.onAdAnalyzed(result, info)
        // Runs after forwarding, so the wrapped listener receives the result before a native ad is
        // removed.
        handleNativeAd(info.adFormat, info.view)
    }
}
