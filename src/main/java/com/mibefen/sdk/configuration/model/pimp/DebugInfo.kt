package com.mibefen.sdk.configuration.model.pimp

/**
 * The debug state: the master switch, the app's debug settings (with its blocked domains joined
 * by commas, or "none") and whether the SDK runs in debug mode.
 */
internal data class DebugInfo(
    val isMasterEnabled: Boolean,
    val isDebugEnabled: Boolean,
    val isBlockingDomainsEnabled: String,
    val isDebugModeEnabled: Boolean
)
