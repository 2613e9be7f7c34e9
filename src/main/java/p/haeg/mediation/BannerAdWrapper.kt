package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BannerAdWrapper(private val adParams: AdNetworkParams) : AdLoadResult2<Void?>() {

    override fun createAd(): Any? {
        // Only GAM, MAX and AdMob get the BidMachine wrapping; any other mediator gets the loaded
        // ad unchanged.
        return when (getParams().getMediatorExtraData().getAdSdk()) {
            AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOB -> {
                BidMachineAdProvider.wrapBidMachineAd(AdFormat.BANNER, getParams().getLoadedAd())
            }
            else -> getParams().getLoadedAd()
        }
    }

    override fun getParams(): AdNetworkParams {
        return adParams
    }

    override fun createHelper(): BidMachineBannerAdNetwork {
        return BidMachineBannerAdNetwork(getParams())
    }

    override fun getEmpty(): Void? {
        return null
    }

}
