package com.mibefen.sdk.engine.features.abnormalads

/**
 * One ad that was blocked while displayed: when it was displayed and blocked, and the ids of the
 * block reasons. Timestamps are -1 until set.
 */
data class AbNormalAd(
    var display_time: Long = -1,
    var block_time: Long = -1,
    var blocked_triggers: MutableSet<Int> = HashSet()
)
