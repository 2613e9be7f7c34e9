/*
 * Keeps the application context and passes all other work on to AdQualitySdkManager. initialize
 * fills what getContext returns. Interstitials are kept under their ad object and the INTERSTITIAL
 * format: adding removes the ad first and then registers a new watcher, and the result and removal
 * calls look the ad up by the same object.
 */
package com.mibefen.sdk.engine

import android.content.Context
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.ConfigurationProvider
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import p.haeg.mediation.AdQualitySdkManager
import p.haeg.mediation.PreferenceStore
import p.haeg.mediation.SdkSession

/**
 * The library's public entry point.
 */
object MibeFen {
    /**
     * Null until initialize runs. It holds the application context when one exists, so it does not
     * keep an activity alive.
     */
    private var appContext: Context? = null

    /**
     * Starts the SDK: keeps the application context, opens the SDK's storage, takes the API key
     * and settings from the configuration and loads the config, block list and wrapper script from
     * the backend. The listener's onSuccess follows on the main thread once they are in; with a key
     * the backend does not know, the SDK stops and the listener is not called.
     */
    @JvmStatic
    fun initialize(
        context: Context,
        configuration: AHSdkConfiguration,
        listener: OnMibeFenInitializationCompleteListener?
    ) {
        // Read before any other step, so the time that start receives does not include opening
        // storage.
        val launchTime = System.currentTimeMillis()
        // When applicationContext is null, the given context itself is kept.
        appContext = context.applicationContext ?: context
        PreferenceStore.getInstance(appContext)
        // Calling initialize again replaces the key and the stored configuration before start runs
        // again.
        SdkSession.apiKey = configuration.apiKey
        ConfigurationProvider.setConfiguration(configuration)
        AdQualitySdkManager.setSdkConfig(configuration)
        AdQualitySdkManager.start(launchTime, listener)
    }

    /**
     * Null before initialize.
     */
    @JvmStatic
    fun getContext(): Context? = appContext

    /** True once the config and block list are loaded, until a failed load stops the SDK. */
    @JvmStatic
    fun isInitialized(): Boolean = AdQualitySdkManager.isInitializing.get()

    /**
     * Watches an interstitial of the given mediator: returns the listener to install on the ad in
     * place of the app's own (it passes every call on to it), or null when the ad cannot be
     * watched. The verdicts reach publisherListener; getInterstitialResult reads them.
     */
    @JvmStatic
    fun <T> addInterstitial(
        mediator: AdSdk,
        ad: Any?,
        listener: T,
        publisherListener: com.mibefen.sdk.engine.listeners.AHListener?
    ): T? {
        // A null ad returns null before any watcher is removed or created.
        ad ?: return null
        val params = p.haeg.mediation.MediationParams(mediator, ad, null, listener, publisherListener, null)
        params.adFormat = com.mibefen.sdk.engine.adformat.AdFormat.INTERSTITIAL
        // Drops any watcher already kept for this ad object, so adding the same ad twice leaves
        // only the new one. This runs before create, so when create returns null the ad is left
        // unwatched.
        removeInterstitial(ad)
        val watcher = p.haeg.mediation.InterstitialWatchers.create(params) ?: return null
        // Registered under INTERSTITIAL and the ad object, the same key that removeInterstitial
        // and getInterstitialResult use.
        AdQualitySdkManager.adReferences.register(com.mibefen.sdk.engine.adformat.AdFormat.INTERSTITIAL, ad, watcher)
        // The cast is unchecked because T is erased, so a mismatched T fails only where the caller
        // uses the result.
        @Suppress("UNCHECKED_CAST")
        return watcher.adObject as T?
    }

    /** Stops watching the interstitial; its watcher is destroyed. */
    @JvmStatic
    fun removeInterstitial(ad: Any?) {
        AdQualitySdkManager.removeAd(ad, com.mibefen.sdk.engine.adformat.AdFormat.INTERSTITIAL)
    }

    /** The verdict on a watched interstitial so far; UNKNOWN for an ad not watched. */
    @JvmStatic
    fun getInterstitialResult(ad: Any?): AdResult =
        AdQualitySdkManager.getAdResult(ad, com.mibefen.sdk.engine.adformat.AdFormat.INTERSTITIAL)

    /** The SDK as a direct-mediation adapter, for mediations that hand their ads over. */
    @JvmStatic
    fun useAsDirectMediation(): com.mibefen.sdk.adapter.AdQualityAdapterManager? = AdQualitySdkManager.adQualityManager
}
