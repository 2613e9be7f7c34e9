/*
 * Returns null at once without in-app bidding; otherwise the bidding object decides, given the
 * ad's format and ad unit id.
 */
package p.haeg.mediation

/**
 * Locates the app's ad object of an in-app bidding ad: the Prebid object its bidding gives for
 * the ad's format and mediation ad unit, or null without bidding or such an object.
 */
object AdViewResolver {

    @JvmStatic
    fun findAdView(adNetworkParams: AdNetworkParams): Any? {
        val extraData = adNetworkParams.mediatorExtraData
        return adNetworkParams.inAppBidding?.getPrebidObject(extraData.adFormat, extraData.adUnitId)
    }
}
