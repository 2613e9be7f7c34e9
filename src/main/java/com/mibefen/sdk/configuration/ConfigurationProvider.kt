/*
 * Holds one shared configuration reference that MibeFen.initialize writes and other code reads;
 * each set replaces the last, and setting null clears it.
 */
package com.mibefen.sdk.configuration

/**
 * Keeps the configuration the app last handed to MibeFen.initialize; the SDK takes it over on each
 * successful config load, so a later initialize call changes the settings in use.
 */
object ConfigurationProvider {

    /**
     * Volatile, so a value set on one thread is seen by readers on any other without locking.
     */
    @Volatile
    private var configuration: AHSdkConfiguration? = null

    /** Null until the app has called MibeFen.initialize. */
    @JvmStatic
    fun getConfiguration(): AHSdkConfiguration? = configuration

    @JvmStatic
    fun setConfiguration(configuration: AHSdkConfiguration?) {
        this.configuration = configuration
    }
}
