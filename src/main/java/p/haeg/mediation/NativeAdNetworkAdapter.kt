/*
 * Native ad network adapter. It returns the loaded ad from its params and uses the replaceable
 * native network details as its handle. It creates no handler.
 */
package p.haeg.mediation

class NativeAdNetworkAdapter(
    override val adNetworkParams: AdNetworkParams,
    private var nativeNetworkDetails: AdInfoPair?
) : AdNetworkAdapter() {
    fun setNativeNetworkDetails(details: AdInfoPair?) {
        this.nativeNetworkDetails = details
    }

    override fun getAdObject(): Any? = adNetworkParams.loadedAd

    fun getNativeNetworkDetailsOrNull(): AdInfoPair? = getNativeNetworkDetails()
    override fun createAdapter(): AdNetworkHandler? = null

    fun getNativeNetworkDetails(): AdInfoPair? = nativeNetworkDetails

    override fun createHandle(): Any? = nativeNetworkDetails
}
