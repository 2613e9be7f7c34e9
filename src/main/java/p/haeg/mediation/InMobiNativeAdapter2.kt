/*
 * Resolves an InMobi native ad without a handler: createAdapter gives null, getAdObject the loaded
 * ad, and createHandle an InMobiNativeSerializer paired with null.
 */
package p.haeg.mediation

/**
 * Hands over the InMobi native ad the mediator loaded, paired with the converter that reads its
 * fields; a native ad has no handler.
 */
internal class InMobiNativeAdapter2(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdapter(): Nothing? = null

    override fun getAdObject(): Any? = adNetworkParams.loadedAd

    override fun createHandle(): AdInfoPair = AdInfoPair(InMobiNativeSerializer(), null)
}
