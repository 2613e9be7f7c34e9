/*
 * Declares the callbacks an ad analyzer gets when an ad is displayed, clicked or closed, plus a
 * call that analyzes ad parameters and may return null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

interface AdAnalyzer {
    fun onAdClosed(ad: Any, format: AdFormat)
    fun onAdClicked(ad: Any, format: AdFormat)
    fun analyzeAd(data: AdAnalysisParameters, listener: AHAnalyzeListener?): AdAnalysisResult?
    fun onAdDisplayed(ad: Any)
}
