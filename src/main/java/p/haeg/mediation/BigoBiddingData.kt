/*
 * Decodes a base64 bid response held by an ad view reference, reads the first bid's creative id,
 * bid id and ad markup, and sorts the markup into VAST video or MRAID HTML. loadFromAdView is the
 * entry point: it decodes the String referent to JSON and hands it to parseBidResponse, which
 * fills the fields the AdDataExtractor getters return. Once markup holds non-blank text, later
 * loads are skipped until clearData empties it.
 */
package p.haeg.mediation

import android.util.Base64
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

class BigoBiddingData : AdDataExtractor<Any>() {

    private var encodedAdm: String? = null               // base64 bid response taken from the ad view
    private var markup: String? = null                   // decoded payload (html or vast xml)
    private var markupType: AdDataType = AdDataType.UNKNOWN   // MRAID or VAST
    private var contentType: CreativeType = CreativeType.UNKNOWN      // HTML or VIDEO
    private var creativeId: String = ""
    private var bidId: String? = null                    // id from bidresponse bid object
    private var htmlMarkup: String? = null
    private var vastXml: String? = null


    override fun getAdFormatType(): AdDataType
        = markupType

    override fun clearData() {
        encodedAdm = null
        markup = null
    }

    override fun getData(): String? = markup

    override fun getCreativeId(): String = creativeId

    override fun getCreativeType(): CreativeType = contentType

    override fun getNetworkDetails(): AdType? = null

    override fun getPlacementId(): String? = htmlMarkup

    override fun getAdUnitId(): String? = vastXml

    fun getBidIdValue(): String? = bidId

    fun loadFromAdView(adView: WeakReference<Any>) {
        if (markup?.isBlank() == false) return
        // The referent must itself be a String; a cleared reference or any other type leaves
        // encodedAdm null and stops the load.
        encodedAdm = adView.get() as? String
        if (encodedAdm == null) return
        runSafely {
            val decoded = Base64.decode(encodedAdm, Base64.DEFAULT)
            val jsonString = String(decoded, StandardCharsets.UTF_8)
            parseBidResponse(jsonString)
        }
    }

    private fun parseBidResponse(decodedData: String) {
        // Expected shape: {"seatbid":[{"bid":[{"crid":...,"id":...,"adm":...}]}]}
        val root = JSONObject(decodedData)
        // Only the first seatbid and its first bid are read; an empty array makes getJSONObject
        // throw JSONException, so no field is set.
        val seatBidArray = findValueByKey<Any>(root, "seatbid") as JSONArray?
        val bidObj = seatBidArray?.getJSONObject(0)?.getJSONArray("bid")?.getJSONObject(0)

        bidObj?.let {
            // optString gives "" for a missing key, so after a parsed bid creativeId and bidId are
            // empty strings, not null.
            creativeId = it.optString("crid")
            bidId = it.optString("id")
            var adm = it.optString("adm")
            try {
                adm = String(Base64.decode(adm, Base64.DEFAULT), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                // adm is not base64, keep it as it is
            }
            // The stored markup is classified by prefix, ignoring case: "<?xml ..." or "<vast ..."
            // sets VAST, VIDEO and vastXml, while "<div>..." sets MRAID, HTML and htmlMarkup.
            markup = adm

            // Detect type
            markup?.let { content ->
                if (content.startsWith("<VAST", ignoreCase = true) ||
                    content.startsWith("<?xml", ignoreCase = true)
                ) {
                    markupType = AdDataType.VAST
                    contentType = CreativeType.VIDEO
                    vastXml = content
                } else {
                    markupType = AdDataType.MRAID
                    contentType = CreativeType.HTML
                    htmlMarkup = content
                }
            }
        }

    }

    fun release() {
    }
}
