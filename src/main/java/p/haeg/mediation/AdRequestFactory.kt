/*
 * Null-safe lookup of an adapter's redirect data from its network params.
 */
@file:JvmName("AdRequestFactory")

package p.haeg.mediation

fun AdNetworkAdapter?.findAdConfig(): ScarBiddingRedirectData? {
    return this?.adNetworkParams?.adListenerHolder
}
