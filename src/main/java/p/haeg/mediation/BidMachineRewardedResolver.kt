/*
 * BidMachineRewardedFactory builds the handler from the same params, and no handle object is
 * created.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Finds the BidMachine rewarded ad: AdMob, GAM and MAX wrap it, other mediators hand it over as
 * the loaded ad.
 */
class BidMachineRewardedResolver(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler? = BidMachineRewardedFactory().create(adNetworkParams)

    override fun createHandle(): Void? = null

    /**
     * For AdMob, GAM and MAX the loaded ad is the mediator's object, so it goes to the wrapper;
     * for any other mediator it is returned unchanged.
     */
    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX ->
            BidMachineAdProvider.wrapBidMachineAd(AdFormat.REWARDED, adNetworkParams.loadedAd)
        else -> adNetworkParams.loadedAd
    }
}
