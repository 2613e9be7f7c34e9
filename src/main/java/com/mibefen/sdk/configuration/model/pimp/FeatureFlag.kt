package com.mibefen.sdk.configuration.model.pimp

/**
 * Data class representing a named feature flag.
 */
internal data class FeatureFlag(
    val name: String,
    val isEnabledManually: Boolean,
    val isEnabledAutomatically: Boolean
)
