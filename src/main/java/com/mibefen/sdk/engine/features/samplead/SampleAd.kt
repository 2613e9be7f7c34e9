package com.mibefen.sdk.engine.features.samplead

/**
 * A sampled ad, as stored in sample_ad_table.
 */
data class SampleAd(
    var creativeId: String? = null,
    var adNetwork: Int = 0,
    var adFormat: Int = 0,
    var presentationAdFormat: Int = 0,
    var adFormatClass: Int = 0,
    var sampleTimestamp: Long = 0L
)
