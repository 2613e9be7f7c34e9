package p.haeg.mediation

class AdNetworkBridge(
    override val handler: AdNetworkAdapter?,
) : AdLoadResult2() {

    /**
     * The bridge holds no view; ad data comes from the handler's loaded ad.
     */
    override val adView: Void? get() = null

    /**
     * Falls back to empty params when there is no handler, so this value is never null.
     */
    override val networkParams: AdNetworkParams = handler?.adNetworkParams ?: AdNetworkParams.empty()

    override fun getAdData() = handler?.adNetworkParams?.loadedAd

}
