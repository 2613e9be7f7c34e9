/*
 * Builds a handler for a bidder ad only when the params carry bid info and an ad view can be
 * resolved from them; otherwise it returns null.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

internal class BidderAdapterFactory(
    private val bidderUUID: String
) : AdapterFactory {

    override fun createHandler(adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        adNetworkParams.bidInfo?.let {
            val bidderAdView = AdViewResolver.resolve(adNetworkParams)
            return if (bidderAdView != null) {
                val adapter = BidderAdViewHandler(adNetworkParams, bidderUUID)
                // The view handler is registered on the params before the view is bound, and it
                // carries the bidder UUID.
                adNetworkParams.registerAdViewHandler(adapter)
                // A WeakReference lets the view be collected even while the handler is still
                // alive.
                adapter.bindAdView(WeakReference(bidderAdView))
                BidderAdNetworkHandler(adNetworkParams)
            } else {
                null
            }
        }
        return null
    }

}
