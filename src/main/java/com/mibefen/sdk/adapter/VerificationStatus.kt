/*
 * Returned by the deprecated verifyAd; a null ad always gets DO_NOT_WAIT.
 */
package com.mibefen.sdk.adapter

/**
 * Tells a direct-mediation caller whether to wait for the analysis before showing the ad.
 */
enum class VerificationStatus {
    DO_NOT_WAIT,
    WAIT_FOR_DIAGNOSING
}
