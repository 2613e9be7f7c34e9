/*
 * Fills the creative id and ad markup from a bid response JSON by finding the bid whose impid
 * equals a given uuid. Parsing runs only when the rendering networking class is on the classpath
 * and either the data type is still UNKNOWN or the creative id is blank.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

abstract class PrebidBidParser(
    adNetworkParams: AdNetworkParams
) : PrebidMetaDataExtractor(adNetworkParams) {

    private fun findBid(bidArray: JSONArray, uuid: String): JSONObject? {
        for (index in 0 until bidArray.length()) {
            val bidItem = bidArray.optJSONObject(index) ?: continue
            // The first bid whose impid matches wins; its crid and adm are stored before it is
            // returned.
            if (uuid == bidItem.optString("impid")) {
                setCreativeId(bidItem.optString("crid"))
                setAdMarkup(bidItem.optString("adm"))
                return bidItem
            }
        }
        return null
    }

    fun parseBidResponse(adView: WeakReference<out Any?>, uuid: String) {
        if (AdUtils.isClassAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask")
            && (getAdDataType() == AdDataType.UNKNOWN || getCreativeId().isBlank())
        ) {
            getResponseJson(adView)?.let {
                val data = JSONObject(it)
                parseSeatBids(data, uuid)
            }
        }
    }

    private fun parseSeatBids(data: JSONObject, uuid: String) {
        data.optJSONArray("seatbid")?.apply {
            for (seatBidIndex in 0 until this.length()) {
                val bidItem = this.optJSONObject(seatBidIndex)
                // A seat bid with no bid array ends the whole search, not only this entry.
                val bids = bidItem.optJSONArray("bid") ?: return
                if (findBid(bids, uuid) != null) {
                    return
                }
            }
        }
    }
}
