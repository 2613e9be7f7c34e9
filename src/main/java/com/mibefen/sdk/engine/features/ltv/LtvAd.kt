/*
 * Holds one ad's mutable record: identifiers, mediation and network codes, load, display and close
 * timestamps, click count, revenue and blocked trigger codes.
 */
package com.mibefen.sdk.engine.features.ltv

/**
 * Each instance gets its own default HashSet for blocked_triggers, and codes and timestamps
 * default to -1.
 */
data class LtvAd(
    var pimp_id: String = "",
    var imp_id: String = "",
    var padf: Int? = 0,
    var creative_id: String = "",
    var mediation: Int = -1,
    var mediation_ver: String = "",
    var ad_network: Int = -1,
    var ad_network_ver: String = "",
    var ad_loaded_ts: Long = -1,
    var ad_display_ts: Long = -1,
    var ad_close_ts: Long = -1,
    var ad_clicks: Int =0,
    var revenue: Double = 0.0,
    var precision: String = "",
    var currency: String = "USD",
    var blocked_triggers: MutableSet<Int> = HashSet()
)
