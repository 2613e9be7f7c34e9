/*
 * AdResult compares ordinals, so the order of declaration is the weight: reordering or inserting a
 * constant changes which verdict wins.
 */
package com.mibefen.sdk.engine

/**
 * The verdict on a watched ad, in rising order of weight: a later verdict never replaces a
 * heavier one.
 */
enum class AdStateResult {
    UNKNOWN,
    VERIFIED,
    REPORTED,
    BLOCKED;

    /** True once the ad has a verdict. */
    fun isValidated(): Boolean = this != UNKNOWN
}
