/*
 * Looks up the Amazon DTBAdResponse kept by in-app bidding for an ad format and mediation ad unit
 * id. The two later overloads only unwrap their arguments and forward to the first, and any null
 * along the way gives null.
 */
package p.haeg.mediation

import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

object AmazonBidResolver {

    /**
     * Returns null when the Amazon class is absent at runtime or the stored object is not a
     * DTBAdResponse.
     */
    fun getAmazonBidResponse(
        inAppBidding: InAppBidding?, adFormat: AdFormat, mediationAdUnitId: String
    ): DTBAdResponse? =
        if (AdUtils.isClassAvailable("com.amazon.device.ads.DTBAdResponse")) inAppBidding?.getAmazonObject(
            adFormat, mediationAdUnitId
        ) as? DTBAdResponse
        else null


    fun getAmazonBidResponse(
        inAppBidding: InAppBidding?, mediatorExtraData: MediatorExtraData?
    ): DTBAdResponse? = mediatorExtraData?.let {
        getAmazonBidResponse(inAppBidding, it.adFormat, it.adUnitId)
    }

    fun getAmazonBidResponse(
        adNetworkParams: AdNetworkParams?
    ): DTBAdResponse? = adNetworkParams?.let { params ->
        getAmazonBidResponse(
            inAppBidding = params.inAppBidding,
            mediatorExtraData = params.mediatorExtraData
        )
    }
}
