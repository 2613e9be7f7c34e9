/*
 * A single-method interface, so callers can pass a lambda; QualityListeners calls it for the
 * matching ad.
 */
package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Told the quality of an ad handed over through the deprecated verifyAd/onDisplayAd calls, each
 * time its verdict changes.
 */
fun interface AdQualityListener {
    fun onAdQualityChanged(adObject: Any?, adFormat: AdFormat, adResult: AdResult)
}
