package com.mibefen.sdk.configuration.model.pimp

/**
 * Data class representing the configuration's version information.
 */
internal data class Config(
    val isExp: Boolean,
    val version: String,
    val ts: Long
)
