package com.mibefen.sdk.configuration.model.pimp

/**
 * The SDK's part of the snapshot: its remote config, debug state and versions.
 */
internal data class Sdk(
    val config: Config,
    val debugInfo: DebugInfo,
    val ahPluginVersion: String,
    val coreVersion: String,
    val blockListEnabled: Boolean
)
