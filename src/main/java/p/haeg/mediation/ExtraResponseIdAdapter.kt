/*
 * Finds a Prebid response id stored as an extra on a loaded ad object and hands it to the
 * inherited bid parser.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class ExtraResponseIdAdapter(adNetworkParams: AdNetworkParams) :
    PrebidBidParser(adNetworkParams) {

    override fun extractWinningBid(adView: WeakReference<Any>) {
        try {
            // Runs only while adDataType is UNKNOWN; a cleared reference or a missing id skips
            // parsing, and any exception is swallowed.
            if (adDataType == AdDataType.UNKNOWN) {
                val adObj = adView.get()
                val responseId = adObj?.let {
                    // MAX mediation is looked up under a different extra key from every other
                    // mediator.
                    when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                        AdSdk.MAX -> findExtraId(
                            adObj,
                            "PrebidMaxMediationAdapterExtraResponseId"
                        )
                        else -> findExtraId(
                            adObj,
                            "PrebidRewardedAdapterExtraId"
                        )
                    }
                }
                responseId?.let {
                    parseBidResponse(adView, it)
                }
            }
        } catch (e: Exception) {
        }
    }
}
