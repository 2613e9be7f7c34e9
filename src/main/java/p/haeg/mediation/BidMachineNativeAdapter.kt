/*
 * Native-ad adapter for BidMachine. getAdObject wraps loadedAd through BidMachineAdProvider when
 * the mediator is ADMOB, GAM or MAX, and passes it through unchanged otherwise. createHandle pairs
 * a BidMachine extractor with a BannerAdInstance built from referent, the mediator extra data and
 * the event bus. createAdapter returns null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BidMachineNativeAdapter(override val adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter() {

    override fun createHandle(): AdInfoPair {
        return AdInfoPair(
            BidMachineNativeExtractor(),
            BannerAdInstance(
                referent,
                null,
                AdFormat.NATIVE,
                adNetworkParams.mediatorExtraData,
                NativeBidMachineExtractor(),
                adNetworkParams.eventBus
            )
        )
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX ->
                BidMachineAdProvider.wrapBidMachineAd(
                    AdFormat.NATIVE,
                    adNetworkParams.loadedAd
                )
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): Nothing? {
        return null
    }
}
