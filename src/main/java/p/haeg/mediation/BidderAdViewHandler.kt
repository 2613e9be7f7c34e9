package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderAdViewHandler(adnetworkParams: AdNetworkParams, val bidderUUID: String) : AdNetworkViewBase(adnetworkParams) {

    override fun bindAdView(adView: WeakReference<Any>) {
        // Any exception while binding is swallowed, leaving the view unbound.
        try {
            bindAdView(adView, bidderUUID)
        } catch (_: Exception) {
        }
    }
}
