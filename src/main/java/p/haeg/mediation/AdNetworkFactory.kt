package p.haeg.mediation

import java.lang.ref.WeakReference

class AdNetworkFactory(private val bidderUUID: String) : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        // Only in-app bidding ads are handled; without a bid or an ad view no handler is created.
        adNetworkParams.inAppBidding ?: return null
        val adView = AdViewResolver.findAdView(adNetworkParams) ?: return null
        val adViewHandler = BidderAdViewHandler(adNetworkParams, bidderUUID).also {
            // The handler is stored as the loaded ad and holds the ad view weakly so the view can
            // still be released.
            adNetworkParams.setLoadedAdRef(it)
            // The params hold the handler as the controller too, which keeps it alive and is what
            // the banner adapters read.
            adNetworkParams.adController = it
            it.extractWinningBid(WeakReference(adView))
        }
        // Web view ads are checked before banner ads; anything else falls to the generic banner
        // adapter.
        return when {
            adViewHandler.isWebViewAd() -> PrebidReflectionBannerAdapter(adNetworkParams, ReflectionIdParams(ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW))
            adViewHandler.isBannerAd() -> PrebidBannerAd(adNetworkParams)
            else -> PrebidBannerAdapter(adNetworkParams)
        }
    }
}
