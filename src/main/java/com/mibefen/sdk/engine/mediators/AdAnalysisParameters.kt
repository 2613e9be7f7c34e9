package com.mibefen.sdk.engine.mediators

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * What a direct-mediation integration hands over for one ad to analyse: the ad object, its format
 * and network, the unit ids and creative ids on both sides, the ad's content and extra data, and
 * the bid response when there is one.
 */
data class AdAnalysisParameters @JvmOverloads constructor(
    val adObject: Any?,
    val adFormat: AdFormat,
    val adNetworkSdk: AdSdk,
    val mediationUnitId: String,
    val adNetworkUnitId: String?,
    val adContent: String? = null,
    val mediationCid: String? = null,
    val adNetworkCid: String? = null,
    val extraData: Map<String, Any?>? = null,
    val bidResponse: String? = null,
)
