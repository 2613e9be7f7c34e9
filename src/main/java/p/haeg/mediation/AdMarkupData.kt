/*
 * Extracts creative metadata from a serialized ad response held as a String. extractCreativeId
 * decodes the payload to JSON, reads the URL-encoded "adMarkup" field and keeps its first bid in
 * adData. From that bid it fills creativeId and markupType, and parseVideoSource fills contentType
 * and htmlContent. The getters only return these fields, so they give defaults until
 * extractCreativeId has run. clearData resets just the three nullable fields, while markupType and
 * contentType keep their values.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.utils.IronSourceAES
import java.lang.ref.WeakReference
import java.net.URLDecoder
import org.json.JSONObject

internal class AdMarkupData(private val adFormat: AdFormat) : AdDataExtractor<Any>() {
    private var markupType = AdDataType.JSON
    private var contentType = CreativeType.UNKNOWN

    private var creativeId: String? = null
    private var adData: JSONObject? = null
    private var htmlContent: String? = null

    override fun extractCreativeId(objectToSearchIn: Any?): String? {
        // Only a WeakReference whose referent is a String is parsed; any other argument, or a
        // creativeId that is already non-empty, returns the cached value and leaves every other
        // field untouched.
        val adView = objectToSearchIn as? WeakReference<*> ?: return creativeId
        if(!creativeId.isNullOrEmpty()) return creativeId
        if (adView.get() !is String) return creativeId
        runSafely {
            val objValue = adView.get() as String
            // A payload starting with "{" is used as plain JSON; anything else goes through
            // IronSourceAES.decode first.
            val input = if (objValue.startsWith("{")) {
                objValue
            } else {
                IronSourceAES.decode(
                    "<IRONSOURCE_DECRYPTION_KEY>",
                    objValue
                )
            }
            val decodedAdMarkup = findValueByKey(JSONObject(input), "adMarkup") as String?
            if (decodedAdMarkup != null) {
                val jsonObj = JSONObject(URLDecoder.decode(decodedAdMarkup, "utf-8"))
                // Only the first element of seatbid.bid is kept, and getJSONObject(0) throws on an
                // empty array; when no adMarkup is found, adData keeps whatever value it had
                // before.
                adData = jsonObj.optJSONObject("seatbid")?.optJSONArray("bid")?.getJSONObject(0)
            }
            // optString gives "" for a missing crid, which leaves creativeId empty so the next
            // call parses the payload again.
            creativeId = adData?.optString("crid")
            adData?.optJSONObject("ext")?.optString("type")?.let {
                markupType = if (it.equals("MRAID", ignoreCase = true)) {
                    AdDataType.MRAID
                } else {
                    AdDataType.JSON
                }
            }

            parseVideoSource()
        }
        return creativeId
    }

    override fun extractAdObject(adView: Any?): String? {
        return htmlContent
    }

    fun onDestroy() {
        return
    }

    override fun getAdFormatType(): AdDataType {
        return markupType
    }

    override fun getCreativeType(): CreativeType {
        return contentType
    }

    override fun getCreativeId(): String {
        return creativeId ?: ""
    }

    override fun getNetworkDetails(): AdType? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> AdType.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> AdType.REWARDED_AD_JSON
            else -> null
        }
    }

    fun getEmptyAd() = null

    override fun getPlacementId(): String? {
        return htmlContent
    }

    override fun clearData() {
        creativeId = null
        adData = null
        htmlContent = null
    }

    private fun parseVideoSource() {
        adData?.let { data ->

            val videoSource = findValueByKey(data, "videoSource") as JSONObject?

            videoSource?.let {
                // An mp4 entry marks the creative as VIDEO and leaves htmlContent as it was;
                // otherwise the type is HTML even when both "mraid" and "html" are missing, and
                // htmlContent then ends up as an empty string.
                if (videoSource.has("videoformat_mp4")) {
                    contentType = CreativeType.VIDEO
                } else {
                    // look for mraid or html
                    htmlContent = videoSource.optString("mraid")
                    if (htmlContent.isNullOrEmpty()) {
                        htmlContent = videoSource.optString("html")
                    }
                    contentType = CreativeType.HTML
                }
            }
        }
    }

    override fun getData(): JSONObject? {
        return adData
    }

}
