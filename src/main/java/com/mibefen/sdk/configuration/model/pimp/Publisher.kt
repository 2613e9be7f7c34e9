/*
 * Holds the host app's package and version names; either is empty when unknown.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Publisher(val bundleId: String, val pVer: String)
