/*
 * Adapts an optional AdNetworkHandler to AdNetworkAdapter, taking its network params and loaded
 * ad, or defaults when it is null.
 */
package p.haeg.mediation

class AdNetworkBridge(
    private val adapter: AdNetworkHandler?,
) : AdNetworkAdapter() {

    override fun createAdapter() = adapter

    override fun createHandle(): Void? = null

    override val adNetworkParams: AdNetworkParams = adapter?.getNetworkParams() ?: AdNetworkParams.createDefault()

    override fun getAdObject() = adapter?.getNetworkParams()?.loadedAd

}
