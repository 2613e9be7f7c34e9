/*
 * Gives the mediation layer the loaded banner parameters and builds a BidMachine banner handler
 * from them; createHandle always yields null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BannerAdWrapper(private val adParams: AdNetworkParams) : AdNetworkAdapter() {

    override val adNetworkParams get() = adParams

    override fun getAdObject(): Any? {
        return when (getParams().mediatorExtraData.mediatorSdk) {
            // For GAM, MAX and AdMob the loaded ad is passed through the BidMachine banner
            // wrapper; any other mediator gets it unchanged.
            AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOB -> {
                BidMachineAdProvider.wrapBidMachineAd(AdFormat.BANNER, getParams().loadedAd)
            }
            else -> getParams().loadedAd
        }
    }

    fun getParams(): AdNetworkParams {
        return adParams
    }

    override fun createAdapter(): AdNetworkHandler {
        return BidMachineBannerAdNetwork(getParams())
    }

    override fun createHandle(): Void? {
        return null
    }

}
