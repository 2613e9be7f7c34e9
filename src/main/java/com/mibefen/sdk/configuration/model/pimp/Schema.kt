/*
 * Holds the snapshot schema version, defaulting to the value collect passes.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Schema(val version: String = "1.2.0")
