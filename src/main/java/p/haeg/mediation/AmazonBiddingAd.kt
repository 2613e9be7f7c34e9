package p.haeg.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

class AmazonBiddingAd(
    val inAppBidding: InAppBidding,
    val amazonConfig: AmazonConfig,
    val mediatorExtraData: MediatorExtraData?,
    eventBus: EventBus?
) : ForegroundAdBase(null, eventBus) {

    override fun getAdSdk() = AdSdk.AMAZON
    /**
     * Supported only when the tag is blank or absent.
     */
    override fun isParamsSupported(playerParams: AdRequestPayload?): Boolean = playerParams?.getTag()?.isBlank() ?: true
    override fun getState(): CreativeType = CreativeType.HTML
    override fun getRequestData() = null
    override fun getResponseData() = null
    override fun getPayload() = null

    override fun getCrid(objectToSearch: Any?): String? {
        // Falls back to an empty string when no bid response is found.
        return AmazonBidResolver.getAmazonBidResponse(inAppBidding, mediatorExtraData)?.crid ?: ""
    }

    override fun release() {
        // The hierarchy listener is cleared before the base release, then the mediator data is
        // released.
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        super.release()
        mediatorExtraData?.release()
    }

    override fun getContainerView(): ViewGroup? {
        return mediatorExtraData?.let {
            it.adView as? ViewGroup
        }
    }

    override fun getAdUnitId(): String? {
        return mediatorExtraData?.adUnitId ?: ""
    }

    override fun getPlacementId(): String? {
        return mediatorExtraData?.placementId
    }

    override fun getBidId(): String? {
        return AmazonBidResolver.getAmazonBidResponse(inAppBidding, mediatorExtraData)?.bidId ?: ""
    }

    override fun onAdLoaded(params: Any?) {}
    override fun onPause() {}

    override fun getAdFormatParams(): AdSize {
        // Falls back to a default banner size when there is no mediator data.
        return mediatorExtraData?.getAdSize(AdFormat.BANNER) ?: AdSize(AdFormat.BANNER)
    }

    override fun getSdkFromMediator(): AdSdk {
        return mediatorExtraData?.mediatorSdk ?: AdSdk.NONE
    }
}
