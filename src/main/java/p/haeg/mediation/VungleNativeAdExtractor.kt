/*
 * Turns a Vungle native ad into JSON: toJson reads its text fields and star rating directly, while
 * extractJson returns the metadata holder's data only when it is already a JSONObject.
 */
package p.haeg.mediation

import com.vungle.ads.NativeAd

import org.json.JSONObject

internal class VungleNativeAdExtractor : AdJsonConverter {

    override fun toJson(
        nativeAd: Any
    ): JSONObject? {
        if (!AdUtils.isClassAvailable("com.vungle.ads.NativeAd")) return null

        val jsonObject = JSONObject()

        // An argument that is not a NativeAd yields an empty JSONObject; null comes only when the
        // Vungle class is absent.
        val nativeAdCasted = nativeAd as? NativeAd

        nativeAdCasted?.let {
            jsonObject.put("description", it.getAdBodyText())
            jsonObject.put("title", it.getAdTitle())
            jsonObject.put("action_text", it.getAdCallToActionText())
            jsonObject.put("ad_start_rating", it.getAdStarRating())
            jsonObject.put("sponsored_text", it.getAdSponsoredText())
        }
        return jsonObject
    }

    override fun extractJson(
        nativeAd: Any,
        metaDataExtractor: AdDataHolder<*>?
    ): JSONObject? {
        val jsonData = when (val jsonData = metaDataExtractor?.data) {
            is JSONObject -> jsonData
            else -> null
        }
        return jsonData
    }

}
