package p.haeg.mediation

class BidderInfo(
    val detailsTypeChooser: InAppBiddingFactory?,
    val bidderUUID: String
) : AdNetworkFactory {
    /**
     * Always returns null, so this factory never yields an adapter from network params.
     */
    override fun createAdNetworkInfo(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        return null
    }
}
