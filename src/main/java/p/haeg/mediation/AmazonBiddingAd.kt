/*
 * Wraps an in-app bidding object and optional mediator extra data as a foreground HTML ad. Most
 * identity queries are answered from the mediator extra data, and the bid and creative ids come
 * from the response that AmazonBidResolver finds for the bidding object. Release detaches the
 * hierarchy listener when the bidding object is a ViewGroup, runs the base release, then releases
 * the extra data.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

class AmazonBiddingAd(
    val inAppBidding: InAppBidding,
    val amazonConfig: AmazonBannerConfig,
    val mediatorExtraData: MediatorExtraData?,
    eventBus: EventBus?
) : ForegroundAdBase(null, eventBus) {

    override fun getAdSdk() = AdSdk.AMAZON
    /**
     * Returns true when the tag is blank or null, so any non-blank tag marks the params as
     * unsupported.
     */
    override fun isParamsSupported(playerParams: AdRequestPayload): Boolean = playerParams?.getTag()?.isBlank() ?: true
    override fun getState(): CreativeType = CreativeType.HTML
    fun getRequestData() = null
    fun getResponseData() = null
    override fun getDataPayload() = null

    override fun resolveAdId(objectToSearch: Any?): String? {
        // Yields an empty string rather than null when no bid response or creative id is found.
        return AmazonBidResolver.getAmazonBidResponse(inAppBidding, mediatorExtraData)?.crid ?: ""
    }

    override fun release() {
        if (inAppBidding is ViewGroup) {
            // Cleared before the base release so the view stops reporting hierarchy changes to
            // this ad.
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        super.release()
        mediatorExtraData?.release()
    }

    override fun getContainerView(): ViewGroup? {
        return mediatorExtraData?.let {
            // Null when there is no extra data or its ad object is not a ViewGroup.
            it.adObject as? ViewGroup
        }
    }

    override fun getAdUnitId(): String? {
        return mediatorExtraData?.adUnitId ?: ""
    }

    override fun getPlacementId(): String? {
        return mediatorExtraData?.networkUnitId
    }

    override fun getBiddingId(): String? {
        return AmazonBidResolver.getAmazonBidResponse(inAppBidding, mediatorExtraData)?.bidId ?: ""
    }

    override fun onAdLoaded(params: Any?) {}
    override fun pause() {}

    override fun getAdSize(): AdSize {
        // With no extra data or no configured size, a default banner AdSize is returned.
        return mediatorExtraData?.getSizeConfig(AdFormat.BANNER) ?: AdSize(AdFormat.BANNER)
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData?.mediatorSdk ?: AdSdk.NONE
    }
}
