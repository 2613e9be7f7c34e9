/*
 * Flattens a NativeAd's banner into a JSONObject of text fields, a video flag, and icon and image
 * URLs. extractJson skips conversion and returns whatever JSONObject an AdDataHolder already
 * carries.
 */
package p.haeg.mediation

import com.my.target.nativeads.NativeAd
import org.json.JSONObject

class NativeAdJsonConverter: AdJsonConverter {

    override fun toJson(nativeAd: Any): JSONObject {
        val jsonObject = JSONObject()
        // Input that is not a NativeAd yields an empty object rather than an exception.
        val nativeAd = nativeAd as? NativeAd ?: return jsonObject

        val nativePromoBanner = nativeAd.banner
        // A null banner also leaves the object empty.
        nativePromoBanner?.let {
            jsonObject.put("description", nativePromoBanner.description)
            jsonObject.put("category", nativePromoBanner.category)
            jsonObject.put("domain", nativePromoBanner.domain)
            jsonObject.put("action_text", nativePromoBanner.ctaText)
            jsonObject.put("title", nativePromoBanner.title)
            jsonObject.put("has_video", nativePromoBanner.hasVideo())

            // Null or blank URLs leave the key absent, so readers should test for it rather than
            // expect an empty string.
            nativePromoBanner.icon?.let { icon ->
                icon.url?.takeIf { it.isNotBlank() }?.let {
                    jsonObject.put("icon", it)
                }
            }

            nativePromoBanner.image?.let { image ->
                image.url?.takeIf { it.isNotBlank() }?.let {
                    jsonObject.put("image", it)
                }
            }
        }

        return jsonObject
    }

    override fun extractJson(
        nativeAd: Any,
        extractor: AdDataHolder<*>?
    ): JSONObject? {
        // A null extractor, or data that is not a JSONObject, gives null. The nativeAd argument is
        // not read.
        return extractor?.data as? JSONObject
    }
}
