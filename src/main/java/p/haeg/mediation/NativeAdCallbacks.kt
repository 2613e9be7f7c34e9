package p.haeg.mediation

import org.json.JSONObject
import sg.bigo.ads.api.NativeAd

/**
 * Converts an sg.bigo.ads NativeAd into JSON with its text fields, creative type, and icon and
 * video flags. It returns null when that class is absent or the ad is another type. extractJson
 * only passes through holder data that is already a JSONObject.
 */
class NativeAdCallbacks : AdJsonConverter {
    override fun toJson(ad: Any): JSONObject? {
        val nativeAdClass = "sg.bigo.ads.api.NativeAd"
        if (!AdUtils.isClassAvailable(nativeAdClass)) return null
        return if (ad is NativeAd) {
            JSONObject().apply {
                put("title", ad.title)
                put("description", ad.description)
                put("action", ad.callToAction)
                // A null creative type leaves the type key out.
                ad.creativeType?.let { put("type", it.name) }
                put("advertiser", ad.advertiser)
                put("warning", ad.warning)
                put("hasIcon", ad.hasIcon())
                // The flag is only written when a video controller is present
                if (ad.videoController != null) {
                    put("has_video_controller", true)
                }
            }
        } else null
    }

    override fun extractJson(nativeAd:Any,extractor: AdDataHolder<*>?): JSONObject? = extractor?.data as? JSONObject
}
