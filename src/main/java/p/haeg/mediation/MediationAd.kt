/*
 * Contract for a loadable, showable mediated ad with timeout and release.
 */
package p.haeg.mediation

internal interface MediationAd {
    suspend fun loadAd(callback: AdLoadCallback): AdLoadResult?
    fun isLoaded(): Boolean
    fun getTimeoutMillis(): Long
    fun release()
    fun show()
}
