/*
 * A Kotlin fun interface, so Kotlin callers can pass a lambda; ActivityListener calls it once for
 * each verdict or failure reason.
 */
package com.mibefen.sdk.engine.mediators

import com.mibefen.sdk.engine.listeners.AdIncidentInfo

/**
 * Receives the outcome of analyzeAd: a verdict (VERIFIED, REPORTED, BLOCKED) or the reason the ad
 * could not be analysed, with the ad it concerns.
 */
fun interface AHAnalyzeListener {
    fun onAdAnalyzed(result: AdAnalysisResult, info: AdIncidentInfo)
}
