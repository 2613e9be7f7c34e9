/*
 * Turns an in-app bidding result into a pair of a native data extractor and a bidding ad request.
 * The request's view handler is built from new network params that carry a new event bus on the
 * default scope.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

class InAppBiddingAdapter : InAppBiddingFactory {
    override fun createBiddingAd(
        adObject: Any?,
        inAppBidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: AdType,
        bidderID: String?
    ): AdInfoPair? {
        // Missing bidding data or a missing bidder ID gives null, so the caller gets no ad pair
        // rather than a partial one.
        if (inAppBidding == null) {
            return null
        }
        if (bidderID == null) {
            return null
        }
        val params = AdNetworkParams(
            AdConfig2(),
            mediatorExtraData,
            adObject,
            EventBus(ScopeManager.getDefaultScope()),
            inAppBidding = inAppBidding
        )
        return AdInfoPair(
            PrebidNativeDataExtractor(),
            BiddingAdRequest(
                inAppBidding,
                null,
                BidderAdViewHandler(params, bidderID),
                mediatorExtraData,
                nativeFormatClass,
                null
            )
        )
    }
}
