package com.mibefen.sdk.engine.features.abnormalads

/**
 * Abnormal ads of one creative counted together, as stored in abnormal_ad_table.
 */
data class AggAbNormalAd(
    var gUuid: String? = null,
    var cid: String? = null,
    var uid: String? = null,
    var adt: Int = 0,
    var adf: Int = 0,
    var adfc: Int = 0,
    var numberOfAds: Int = 0,
    var previousSeen: Long = 0L,
    var lastSeen: Long = 0L
)
