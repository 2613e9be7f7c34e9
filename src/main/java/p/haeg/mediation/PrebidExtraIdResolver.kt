package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class PrebidExtraIdResolver(adNetworkParams: AdNetworkParams) :
    PrebidBidParser(adNetworkParams) {

    override fun resolveExtraId(adView: WeakReference<Any?>) {
        try {
            // Only parses while the response type is still unknown; the key searched depends on
            // whether MAX mediates.
            if (responseType == AdDataType.UNKNOWN) {
                adView.get()?.let { ad ->
                    when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                        AdSdk.MAX -> findMaxExtraId(ad, "PrebidMaxMediationAdapterExtraResponseId")
                        else -> findBannerExtraId(ad, "PrebidBannerAdapterExtraId")
                    }
                }?.let {
                    parseBidResponse(adView, it)
                }
            }
        } catch (e: Exception) {
        }
    }
}
