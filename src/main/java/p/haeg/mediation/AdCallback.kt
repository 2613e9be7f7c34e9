/*
 * Callback for readiness and for ad events, each event paired with a `PlayerInfoListener`.
 */
package p.haeg.mediation

interface AdCallback {
    fun onReady()
    fun onAdEvent(any: Any?, callback: PlayerInfoListener)
}
