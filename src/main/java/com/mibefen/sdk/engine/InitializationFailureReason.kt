/*
 * A single constant, so a when over it needs only MISSING_CONFIG.
 */
package com.mibefen.sdk.engine

/**
 * Why the SDK could not start.
 */
enum class InitializationFailureReason {
    MISSING_CONFIG
}
