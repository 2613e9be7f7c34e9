/*
 * Lambda-friendly factory turning AdNetworkParams into an AdNetworkHandler, or null.
 */
package p.haeg.mediation

fun interface AdapterFactory {
    fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkHandler?
}
