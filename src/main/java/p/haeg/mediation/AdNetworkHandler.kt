/*
 * Callers can invoke the lifecycle hooks from onStart to onStop, plus onAdPaused and onAdVisible,
 * on any handler, since their defaults do nothing. Only the load, show, click and close callbacks,
 * the identity and verdict getters, and release must be written by each implementation.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk

/**
 * Watches one resolved network ad: the watcher forwards the ad's callbacks to it and reads its
 * verdict back. Hooks a handler has no use for do nothing.
 */
interface AdNetworkHandler {
    fun getNetworkParams(): AdNetworkParams

    fun onAdLoaded(adNetworkView: Any?)
    fun onAdShown(adNetworkView: Any?)
    fun onAdClicked()
    fun onAdClosed()
    fun onAdPaused() {}
    fun onAdVisible() {}

    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun pause() {}
    fun onStop() {}

    fun getAdSdk(): AdSdk
    fun getAdResult(): AdResult
    fun getVerificationStatus(): VerificationStatus

    fun release()
}
