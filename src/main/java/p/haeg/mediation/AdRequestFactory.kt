package p.haeg.mediation

/**
 * A null receiver or any null link in the chain yields null.
 */
fun AdLoadResult1?.findAdConfig(): ScarBiddingRedirectData? {
    return this?.networkRequest?.adListenerHolder
}
