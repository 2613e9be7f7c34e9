/*
 * Lets a PrebidBidAdapter, registered as adController, look for a winning bid in the weakly held
 * loaded ad. It then returns PrebidBannerAdapter3 if a bid exists and PrebidBannerAdapter2
 * otherwise.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

internal class RewardedAdapterFactory2 : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val adapter = PrebidBidAdapter(adNetworkParams)
        adNetworkParams.adController = adapter
        adapter.extractWinningBid(WeakReference<Any?>(adNetworkParams.loadedAd))
        if (adapter.hasWinningBid()) {
            return PrebidBannerAdapter3(adNetworkParams)
        } else {
            return PrebidBannerAdapter2(adNetworkParams)
        }
    }

}
