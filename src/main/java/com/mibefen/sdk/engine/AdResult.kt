/*
 * changeAdStateIfNeeded is synchronized on the result, while callers fill the two reason sets,
 * plain HashSets, directly. merge builds a new result, so neither input changes. releaseResources
 * empties the reasons but keeps the state.
 */
package com.mibefen.sdk.engine

/**
 * The result of watching one ad: its state and the reasons it was blocked or reported.
 */
class AdResult(private var adState: AdStateResult) {
    @JvmField
    val blockReasons: MutableSet<AdBlockReason> = HashSet()

    @JvmField
    val reportReasons: MutableSet<AdBlockReason> = HashSet()

    fun getAdState(): AdStateResult = adState

    /** Moves to the new state only when it weighs more than the current one. */
    @Synchronized
    fun changeAdStateIfNeeded(newState: AdStateResult) {
        // Compares ordinals, so the order of AdStateResult decides. An equal or lighter state
        // changes nothing: REPORTED followed by VERIFIED stays REPORTED.
        if (newState.ordinal > adState.ordinal) {
            adState = newState
        }
    }

    /** A new result holding the heavier state and the reasons of both. */
    fun merge(other: AdResult?): AdResult {
        // Example: VERIFIED merged with BLOCKED gives BLOCKED, and merging with null gives a copy
        // of this result.
        val merged = AdResult(adState)
        merged.blockReasons.addAll(blockReasons)
        merged.reportReasons.addAll(reportReasons)
        if (other != null) {
            merged.changeAdStateIfNeeded(other.adState)
            merged.blockReasons.addAll(other.blockReasons)
            merged.reportReasons.addAll(other.reportReasons)
        }
        return merged
    }

    fun releaseResources() {
        blockReasons.clear()
        reportReasons.clear()
    }

    override fun toString(): String = "AdResult(state=$adState, block=$blockReasons, report=$reportReasons)"
}
