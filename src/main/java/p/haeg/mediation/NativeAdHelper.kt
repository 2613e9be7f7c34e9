/*
 * Gives MAX-mediated ads their bid payload. prepare copies the bid response for the loaded ad's
 * format onto the params, and decoder turns a base64 payload into text.
 */
package p.haeg.mediation

/**
 * Helpers for the ads that MAX mediates through in-app bidding, whose payload comes in the bid
 * response.
 */
object NativeAdHelper {

    /**
     * Decodes the base64 payload of a bid response.
     */
    val decoder = PayloadDecoder()

    /**
     * Takes the MAX bid response for the ad's format: the params then hold it as the mediated ad,
     * and adFlag tells whether there was one.
     */
    fun prepare(adNetworkParams: AdNetworkParams) {
        val bidResponse = MaxAdHelper.getBidResponseForFormat(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData.adFormat
        )
        // A null response still overwrites mediatedAd, which clears any earlier value, and sets
        // adFlag to false.
        adNetworkParams.adFlag = bidResponse != null
        adNetworkParams.mediatedAd = bidResponse
    }

    class PayloadDecoder {
        /**
         * The payload as UTF-8 text.
         */
        fun decode(data: String): String = Base64Decoder.decodeBase64(data)
    }
}
