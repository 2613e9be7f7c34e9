package com.mibefen.sdk.engine.mediators

/**
 * Why an ad handed over for analysis could not be analysed.
 */
enum class AdAnalysisResult {
    INVALID_AD_OBJECT,
    MISSING_AD_NETWORK_UNIT_ID,
    UNSUPPORTED_AD_NETWORK,
    VERSION_MISMATCH
}
