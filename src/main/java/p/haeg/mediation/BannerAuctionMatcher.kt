/*
 * Offers a factory only for banners that the in-app bidding has a Prebid object for; in every
 * other case it returns null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * The last GAM banner matcher: any banner for which the app's bidding gives a Prebid object is
 * handled as a Prebid MRAID banner whose WebView is found by reflection.
 */
class BannerAuctionMatcher(private val adNetworkParams: AdNetworkParams) : AdapterResolver {

    override fun match(metaDataExtractor: AdDataExtractor<*>?): AdapterFactory? {
        val extraData = adNetworkParams.mediatorExtraData
        if (extraData.adFormat != AdFormat.BANNER) return null
        // The Prebid object itself is not used; it only gates the match, and a missing
        // inAppBidding also yields null.
        adNetworkParams.inAppBidding?.getPrebidObject(extraData.adFormat, extraData.adUnitId) ?: return null
        return AdapterFactory {
            PrebidReflectionBannerAdapter(it, ReflectionIdParams(ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW))
        }
    }
}
