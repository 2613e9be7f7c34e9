/*
 * Gives two JSON views of a native ad: toJson builds one from MaxAd properties, and extractJson
 * returns whatever JSON the extractor holds.
 */
package p.haeg.mediation

import com.applovin.mediation.MaxAd
import org.json.JSONObject

/**
 * Turns a MAX native ad into the JSON the verdict checks: the ad's own fields, or the ad response
 * JSON that AppLovinEventTracker read for it.
 */
class AppLovinNativeAdapter : AdJsonConverter {

    override fun toJson(nativeAd: Any): JSONObject? {
        // This check comes first, so an app without the AppLovin SDK gets null instead of failing
        // on the MaxAd class.
        if (!AdUtils.isClassAvailable("com.applovin.mediation.MaxAd")) return null
        val maxAd = nativeAd as? MaxAd ?: return null
        return JSONObject().apply {
            put("creative_id", maxAd.creativeId)
            put("network", maxAd.networkName)
            put("placement", maxAd.networkPlacement)
            put("dsp_name", maxAd.dspName)
            put("dsp_id", maxAd.dspId)
        }
    }

    override fun extractJson(nativeAd: Any, extractor: AdDataHolder<*>?): JSONObject? =
        extractor?.data as? JSONObject
}
