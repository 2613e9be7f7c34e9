package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderAdViewHandler(adnetworkParams: AdNetworkParams, val bidderUUID: String) : PrebidBidParser(adnetworkParams) {

    override fun extractWinningBid(adView: WeakReference<Any>) {
        // Any exception while binding is swallowed, leaving the view unbound.
        try {
            parseBidResponse(adView, bidderUUID)
        } catch (_: Exception) {
        }
    }

    /** A winning bid whose markup is MRAID renders in a web view. */
    fun isWebViewAd(): Boolean = getAdDataType() == AdDataType.MRAID

    /** Any other winning bid is a plain banner creative. */
    fun isBannerAd(): Boolean = hasWinningBid()
}
