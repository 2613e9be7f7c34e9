/*
 * Turns a BidMachine native ad into JSON holding title, description, call-to-action text and a
 * video flag. Icon and image URLs are added only when present. Any other object, or a missing SDK
 * class, gives null.
 */
package p.haeg.mediation

import io.bidmachine.nativead.NativeAd
import org.json.JSONObject

internal class BidMachineNativeExtractor : AdJsonConverter {

    override fun toJson(ad: Any): JSONObject? {
        return if (AdUtils.isClassAvailable("io.bidmachine.nativead.NativeAd") && ad is NativeAd) {
            ad.toJson()
        } else null
    }

    /**
     * The ad itself is ignored; the holder's data is returned only if it already is a JSONObject.
     */
    override fun extractJson(nativeAd: Any, extractor: AdDataHolder<*>?): JSONObject? {
        return extractor?.data as? JSONObject
    }

    private fun NativeAd.toJson() = JSONObject().apply {
        put("title", title)
        put("description", description)
        put("action", callToAction)
        put("has_video", hasVideo())
        icon?.apply { if (remoteUrl != null) put("icon", remoteUrl) }
        mainImage?.apply { if (remoteUrl != null) put("image", remoteUrl) }
    }

}
