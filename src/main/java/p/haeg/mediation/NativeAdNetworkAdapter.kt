package p.haeg.mediation

/**
 * Wraps an ad that needs no adapter; createAdapter always returns null and details can be replaced
 * later.
 */
class NativeAdNetworkAdapter(
    private val adNetworkParams: AdNetworkParams,
    private var nativeNetworkDetails: AdInfoPair?
) : AdLoadResult2<Any, Void?, AdInfoPair?>() {
    override fun setNativeNetworkDetails(details: AdInfoPair?) {
        this.nativeNetworkDetails = details
    }

    override fun getAdObject(): Any? = getAdNetworkParams().getAd()

    /**
     * Delegates to the getter so an override of it is honoured.
     */
    override fun getNativeNetworkDetailsOrNull(): AdInfoPair? = getNativeNetworkDetails()
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams
    override fun createAdapter(): Void? = null

    override fun getNativeNetworkDetails(): AdInfoPair? = nativeNetworkDetails
}
