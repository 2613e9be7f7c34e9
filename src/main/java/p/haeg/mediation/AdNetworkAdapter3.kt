package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * Internal adapter for ad network-specific processing logic.
 *
 * Handles resolution of source objects and creation of resolved wrapper instances
 * based on the ad network and mediator.
 */
internal class AdNetworkAdapter3(
    private val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    override fun getSourceObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> applyMaxTransform()
            else -> adNetworkParams.loadedAd
        }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams

    }

    override fun createResolvedObject(): BaseAdWrapper? {
        return AdNetworkFactory2().create(adNetworkParams)

    }

    /**
     * Always returns null.
     */
    override fun createHandle(): Nothing? {
        return (null)

    }

    /**
     * The result is written back into the shared params, so later readers of loadedAd see the
     * transformed object.
     */
    private fun applyMaxTransform(): Any? {
        adNetworkParams.loadedAd = MaxAdHelper.isNativeAd(adNetworkParams.loadedAd)
        return adNetworkParams.loadedAd
    }

}
