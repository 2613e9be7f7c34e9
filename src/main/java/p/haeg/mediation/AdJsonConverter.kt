package p.haeg.mediation

import org.json.JSONException
import org.json.JSONObject

/**
 * Turns a network's native ad into the JSON that the verdict checks.
 */
interface AdJsonConverter {
    /** The native ad's own fields as JSON, or null when the object is not this network's ad. */
    @Throws(JSONException::class)
    fun toJson(nativeAd: Any): JSONObject?

    /** The JSON an extractor already read for the native ad, if it holds one. */
    fun extractJson(nativeAd: Any, extractor: AdDataHolder<*>?): JSONObject?
}
