/*
 * Adapter that supplies a banner handler built from the stored params and returns the already
 * loaded ad as its ad object.
 */
package p.haeg.mediation

class AdNetworkParamsHolder(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler? = BannerAdFactory().create(adNetworkParams)

    override fun getAdObject(): Any? {
        adNetworkParams.mediatorExtraData.mediatorSdk
        return adNetworkParams.loadedAd
    }

    override fun createHandle(): Nothing? = null
}
