/*
 * Parses a mediator's bid string into JSON in parseAdView and serves that JSON and its creativeId
 * through the getters. data stays null, and the type stays UNKNOWN, until a parse succeeds.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Reads the ad data that a mediator handed over as a string (the bid payload): the string is
 * decoded, and when it is a JSON object that object is the ad's payload. Any other string leaves
 * the response UNKNOWN.
 */
class MediatedAdDataExtractor(private val adFormat: AdFormat) : AdDataExtractor<Any>() {

    private var data: JSONObject? = null
    private var creativeId = ""

    override fun getData(): JSONObject? = data

    override fun getCreativeId(): String = creativeId

    override fun getAdFormatType(): AdDataType = if (data != null) AdDataType.JSON else AdDataType.UNKNOWN

    override fun getNetworkDetails(): AdType? = when {
        data == null -> null
        adFormat == AdFormat.REWARDED -> AdType.REWARDED_AD_JSON
        else -> AdType.INTERSTITIAL_AD_JSON
    }

    override fun parseAdView(adView: WeakReference<Any?>) {
        // A cleared reference or an ad that is not a String is ignored, and earlier data stays.
        val adString = adView.get() as? String ?: return
        val decoded = NativeAdHelper.decoder.decode(adString).trim()
        // A decoded string that does not open with a brace, such as a JSON array, leaves the
        // previous data in place.
        if (!decoded.startsWith("{")) return
        data = try {
            JSONObject(decoded)
        } catch (e: org.json.JSONException) {
            // Malformed JSON clears data, so the creative id falls back to empty.
            null
        }
        // optString gives an empty string when the key is missing.
        creativeId = data?.optString("creativeId") ?: ""
    }

    override fun clearData() {
        // Only the object is cleared; getCreativeId keeps returning the last id until the next
        // parse.
        data = null
    }
}
