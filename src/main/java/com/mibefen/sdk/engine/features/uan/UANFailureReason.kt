/*
 * Descriptions fill %s by plain text replacement, not String.format. UNSUPPORTED_ADFORMAT with
 * "BANNER" gives "Unsupported ad format: BANNER", and MISSING_CONFIG ignores any argument. Java
 * callers must pass the argument, because the default value creates no overload.
 */
package com.mibefen.sdk.engine.features.uan

/**
 * Why an ad was not monitored (UAN). The name is what uan_table and the upload store; the
 * description may take one argument, such as the ad network or format concerned.
 */
enum class UANFailureReason(private val template: String) {
    MISSING_CONFIG("The SDK config or block list could not be loaded"),
    INTEGRATION_ERROR("The ad was seen while the SDK was not initialized"),
    UNSUPPORTED_ADAPTER("Unsupported adapter: %s"),
    PUBLISHER_ADNETWORK_IGNORE("Ad network %s is excluded by the app's configuration"),
    UNSUPPORTED_ADFORMAT("Unsupported ad format: %s"),
    UNSUPPORTED_ADNETWORK("Unsupported ad network: %s");

    /** The description with the argument filled in; without one the placeholder reads "unknown". */
    fun getDescription(argument: String? = null): String = template.replace("%s", argument ?: "unknown")

    /**
     * fromString matches names exactly and by case, so "missing_config" gives null.
     */
    companion object {
        /** The reason stored under this name, or null. */
        @JvmStatic
        fun fromString(name: String?): UANFailureReason? = entries.firstOrNull { it.name == name }
    }
}
