/*
 * Turns a Pangle native ad into JSON. toJson copies the icon URL, description, title, button text
 * and media type name, and returns null for other objects or when the native data is missing.
 * extractJson returns whatever JSONObject the given holder already has.
 */
package p.haeg.mediation

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

class PangleNativeDataExtractor : AdJsonConverter {

    override fun toJson(nativeAd: Any): JSONObject? {
        return if (nativeAd is PAGNativeAd) {
            nativeAd.nativeAdData?.let {
                JSONObject().apply {
                    put("icon", it.icon.imageUrl)
                    put("description", it.description)
                    put("title", it.title)
                    put("buttonText", it.buttonText)
                    put("mediaType", it.mediaType.name)
                }
            }
        } else null
    }

    override fun extractJson(
        nativeAd: Any,
        metaDataExtractor: AdDataHolder<*>?
    ): JSONObject? =
        metaDataExtractor?.getData() as? JSONObject
}
