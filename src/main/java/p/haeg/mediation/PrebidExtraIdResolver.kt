/*
 * While the ad data type is still unknown, finds an extra id on a Prebid ad and parses the bid
 * response from it. The lookup key depends on whether the mediator is MAX.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class PrebidExtraIdResolver(adNetworkParams: AdNetworkParams) :
    PrebidBidParser(adNetworkParams) {

    override fun extractWinningBid(adView: WeakReference<Any?>) {
        // Any exception from the lookup or parsing is caught and ignored.
        try {
            if (adDataType == AdDataType.UNKNOWN) {
                // Nothing is parsed when the ad has been collected or no extra id is found.
                adView.get()?.let { ad ->
                    when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                        AdSdk.MAX -> findExtraId(ad, "PrebidMaxMediationAdapterExtraResponseId")
                        else -> findExtraId(ad, "PrebidBannerAdapterExtraId")
                    }
                }?.let {
                    parseBidResponse(adView, it)
                }
            }
        } catch (e: Exception) {
        }
    }
}
