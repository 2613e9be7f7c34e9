/*
 * Plain value holder with no Gson keys; only timeout is mutable and nullable.
 */
package com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm

internal data class HighCpmLimit(
    val value: Double = 0.0,
    var timeout: Int? = 0,
    val currency: String = "USD",
)
