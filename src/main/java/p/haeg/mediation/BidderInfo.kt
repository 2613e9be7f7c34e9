/*
 * Holds a bidder UUID and its factory, but as an AdapterFactory it never builds an adapter.
 */
package p.haeg.mediation

class BidderInfo(
    val detailsTypeChooser: InAppBiddingFactory?,
    val bidderUUID: String
) : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        return null
    }
}
