/*
 * Gets an ad's Nimbus object from the params' in-app bidding, looked up by the mediator's ad
 * format and ad unit id. getNimbusResponse adds a class check and a cast on top of map.
 */
package p.haeg.mediation

import com.adsbynimbus.request.NimbusResponse

/**
 * Reads the Nimbus object that the app's in-app bidding gives for an ad's format and ad unit.
 */
internal object NimbusResponseMapper {

    /**
     * The Nimbus response of the winning bid; null without bidding, when Nimbus did not win or
     * when the Nimbus SDK is absent.
     */
    fun getNimbusResponse(adNetworkParams: AdNetworkParams): NimbusResponse? {
        // Checked first, so the cast to NimbusResponse is never reached when that class is absent
        // from the app.
        if (!AdUtils.isClassAvailable("com.adsbynimbus.request.NimbusResponse")) return null
        return map(adNetworkParams) as? NimbusResponse
    }

    /**
     * The object the bidding gives for Nimbus, in which the rendered ad is searched.
     */
    fun map(adNetworkParams: AdNetworkParams): Any? {
        val extraData = adNetworkParams.mediatorExtraData
        return adNetworkParams.inAppBidding?.getNimbusObject(extraData.adFormat, extraData.adUnitId)
    }
}
