/*
 * Passed to AdVerificationListener.onAdNotVerified, which the adapter's QualityListeners ignores.
 */
package com.mibefen.sdk.adapter

/**
 * Why a direct-mediation ad was not verified.
 */
enum class DirectMediationAdNotVerifyReason {
    AD_VALIDATED_ON_DISPLAY,
    ADAPTER_VERSION_MISMATCH,
    AD_NETWORK_NOT_SUPPORTED
}
