/*
 * The first four values explain why no analysis ran, AD_VALIDATED_ON_DISPLAY defers the check, and
 * the last three are verdicts.
 */
package com.mibefen.sdk.engine.mediators

/**
 * The outcome of analysing an ad: why it could not be analysed, that it is checked only once
 * displayed, or the verdict on it.
 */
enum class AdAnalysisResult {
    INVALID_AD_OBJECT,
    MISSING_AD_NETWORK_UNIT_ID,
    UNSUPPORTED_AD_NETWORK,
    VERSION_MISMATCH,
    AD_VALIDATED_ON_DISPLAY,
    VERIFIED,
    REPORTED,
    BLOCKED
}
