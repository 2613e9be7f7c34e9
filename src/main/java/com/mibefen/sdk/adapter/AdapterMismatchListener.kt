/*
 * Single-method callback that setAdapterMismatchInfoListener hands to AdapterVersionRegistry; a
 * lambda can implement it.
 */
package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.AdSdk
import p.haeg.mediation.AdapterMismatchDetails

/**
 * Told which registered adapters run a version the library does not support; the map may be
 * empty.
 */
fun interface AdapterMismatchListener {
    fun onAdapterMismatchDone(mismatches: Map<AdSdk, AdapterMismatchDetails>)
}
