/*
 * Creates an adapter for in-app bidding ads. It needs bidding params and a resolved ad view,
 * otherwise it returns null. It then attaches a BidderAdViewHandler to the params, binds the view,
 * and picks the Prebid interstitial or default adapter based on the handler's answer.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

internal class BidderAdNetworkFactory(private val bidderUUID: String) : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        if (adNetworkParams.inAppBidding == null) return null
        val adView = AdViewResolver.instance.resolve(adNetworkParams) ?: return null

        val controller = BidderAdViewHandler(adNetworkParams = adNetworkParams, bidderUuid = bidderUUID)
        // Stored on the params before either adapter is built from those same params.
        adNetworkParams.adController = controller
        // Held weakly, so the controller does not keep the view alive.
        controller.bindAdView(WeakReference(adView))

        return if (controller.isPrebidAd()) {
            PrebidInterstitialAdapter2(adNetworkParams)
        } else {
            DefaultAdapter(adNetworkParams)
        }
    }
}
