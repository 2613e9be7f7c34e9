/*
 * Wraps NoAdNetworkHandler, has no handle, and returns the mediation's loaded ad as its ad object.
 */
package p.haeg.mediation

class FallbackAdAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler {
        return NoAdNetworkHandler().create(this.adNetworkParams)
    }

    override fun createHandle(): Any? = null

    override fun getAdObject(): Any? {
        val network = adNetworkParams.mediatorExtraData.getMediatorSdk()
        return adNetworkParams.loadedAd
    }
}
