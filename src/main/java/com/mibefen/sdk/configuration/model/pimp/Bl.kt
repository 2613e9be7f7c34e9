package com.mibefen.sdk.configuration.model.pimp

/**
 * Data class holding the cache state and version information of the block list.
 */
internal data class Bl(
    val cached: Boolean,
    val at: String,
    val bVer: String
)
