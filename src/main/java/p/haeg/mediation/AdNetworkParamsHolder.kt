package p.haeg.mediation

class AdNetworkParamsHolder(private val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createViewModel(): AdNetworkHandler? = BannerAdFactory().create(adNetworkParams)

    /**
     * Reading the mediator SDK has no effect; only the loaded ad is returned.
     */
    override fun getAdData(): Any? {
        adNetworkParams.mediatorExtraData.mediatorSdk
        return adNetworkParams.loadedAd
    }

    override fun getAdNetworkParams() = adNetworkParams

    override fun getAdView(): Nothing? = null
}
