package p.haeg.mediation

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * Implementations return null when the data link cannot be built, for example when the bidding
 * data or bidder id is null.
 */
interface InAppBiddingFactory {
    /**
     * Creates the data link for an in-app bidding ad.
     *
     * @param adObject The mediator's ad object
     * @param inAppBidding The in-app bidding data
     * @param mediatorExtraData The mediator's extra data
     * @param nativeFormatClass The native format
     * @param bidderID The bidder ID
     */
    fun createBiddingAd(
        adObject: Any?,
        inAppBidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: AdType,
        bidderID: String?
    ): AdInfoPair?
}
