/*
 * Decides whether a loaded ad won a Nimbus auction and, if it did, supplies a banner adapter
 * factory. match requires three things: a Nimbus response, an auction id equal to one parsed from
 * the ad's metadata, and Nimbus support for the format. The id from the ad comes from the
 * extractor's placement id or string data. It is parsed with the key, length and regex entries of
 * the GAM adapter configuration.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class NimbusAuctionMatcher(
    private val adNetworkParams: AdNetworkParams
) : AdapterResolver {

    /**
     * Any format other than BANNER gets null even when the auction ids match.
     */
    override fun match(metaDataExtractor: AdDataExtractor<*>?): AdapterFactory? {
        if (isNimbusAvailable() && matchesAuctionId(metaDataExtractor)) {
            if (!isNimbusDisabled()) {
                return when (adNetworkParams.mediatorExtraData.adFormat) {
                    AdFormat.BANNER -> AdapterFactory { NimbusBannerAdapter(it) }
                    else -> null
                }
            }
        }
        return null
    }

    fun isNimbusAvailable(): Boolean = NimbusResponseMapper.getNimbusResponse(adNetworkParams) != null

    fun isNimbusDisabled(): Boolean =
        !AdConfigManager.getDefaultInstance()
            .isAdFormatSupported(AdSdk.NIMBUS, adNetworkParams.mediatorExtraData.adFormat)

    fun matchesAuctionId(metaDataExtractor: AdDataExtractor<*>?): Boolean {
        // Any exception during lookup or parsing is logged and treated as no match.
        try {
            val nimbusId = NimbusResponseMapper.getNimbusResponse(adNetworkParams)?.bid?.auction_id

            if (nimbusId.isNullOrBlank()) return false

            val bidId = resolveBidId(metaDataExtractor)

            return if (bidId.isNullOrBlank()) false else nimbusId == bidId
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        return false
    }

    fun resolveBidId(metaDataExtractor: AdDataExtractor<*>?): String? {
        val adNetworkConfiguration = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.GAM, adNetworkParams.mediatorExtraData.adFormat) as? AdConfigBase

        // The placement id is preferred. The data is used only when the placement id is blank and
        // getData returns a String.
        val rawBid = metaDataExtractor?.getPlacementId()?.takeIf { it.isNotBlank() }
            ?: metaDataExtractor?.getData() as? String

        // Each config entry cuts a window after its key, takes the first regex match, and strips
        // the key, quotes and spaces; the first non-blank result wins. Example: with key id=,
        // length 8 and text x id="ab12" y, the window is id="ab12, which gives ab12 if the regex
        // matches it whole.
        return rawBid?.takeIf { it.isNotBlank() }?.let { text ->
            adNetworkConfiguration?.iabAuctionIdList
                ?.firstNotNullOfOrNull { mdDetails ->
                    extractIdFromData(mdDetails.key, text, mdDetails.ml.toInt())
                        ?.let { Regex(mdDetails.reg).findAll(it).toList().firstOrNull()?.value }
                        ?.replace(mdDetails.key, "")
                        ?.replace("\"", "")
                        ?.trim()
                        ?.takeIf { it.isNotBlank() }
                }
        }
    }

    // Cuts up to idLength characters starting where the key first appears
    fun extractIdFromData(key: String, data: String, idLength: Int): String? {
        val idIndex = data.indexOf(key)
        if (idIndex < 0) {
            return null
        }
        // Clamping to the string length lets a key near the end yield a shorter window instead of
        // throwing.
        val endIndex = (idIndex + idLength).coerceAtMost(data.length)
        return data.substring(idIndex, endIndex)
    }
}
