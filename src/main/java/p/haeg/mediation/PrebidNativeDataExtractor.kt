/*
 * Turns a Prebid native ad into a flat JSON object of its text and image fields, or passes through
 * JSON already held by a data holder.
 */
package p.haeg.mediation

import org.json.JSONObject
import org.prebid.mobile.NativeImage
import org.prebid.mobile.PrebidNativeAd

internal class PrebidNativeDataExtractor : AdJsonConverter {

    override fun toJson(nativeAd: Any): JSONObject? {
        // Any other ad type gives null.
        if (nativeAd is PrebidNativeAd) {
            return buildNativeJson(nativeAd)
        }
        return null
    }

    override fun extractJson(nativeAd: Any, extractor: AdDataHolder<*>?): JSONObject? {
        // An absent holder or a non-JSON value gives null; nativeAd itself is not read here.
        return when (val data = extractor?.data) {
            is JSONObject -> data
            else -> null
        }
    }

    private fun buildNativeJson(nativeAd: PrebidNativeAd): JSONObject? {
        return try {
            JSONObject().apply {
                put("icon", nativeAd.iconUrl)
                put("title", nativeAd.title)
                // The body key holds the sponsoredBy text, not the description.
                put("body", nativeAd.sponsoredBy)
                put("callToActionText", nativeAd.callToAction)
                put("description", nativeAd.description)
                put("imageUrl", nativeAd.imageUrl)
                // Each image is stored under its list index as the key, e.g. "0" and "1" for two
                // images.
                nativeAd.images.forEachIndexed { index, nativeImage: NativeImage ->
                    put(index.toString(), nativeImage.url)
                }
            }
        } catch (e: Exception) {
            // On failure the error is logged and the whole object is dropped rather than returned
            // partly filled.
            ErrorLogger.logException(e)
            null
        }
    }
}
