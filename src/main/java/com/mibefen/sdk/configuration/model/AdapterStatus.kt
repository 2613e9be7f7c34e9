/*
 * Lists the two results of checking an adapter's version.
 */
package com.mibefen.sdk.configuration.model

/**
 * Whether a registered ad network adapter runs a version the library supports.
 */
enum class AdapterStatus {
    COMPLETE,
    VERSION_MISMATCH
}
