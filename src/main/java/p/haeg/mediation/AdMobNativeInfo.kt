/*
 * Implements AdJsonConverter for the two native ad classes by type dispatch in toJson; any other
 * object gives null. extractJson never reads the ad itself and returns the holder's data only when
 * it is a JSONObject.
 */
package p.haeg.mediation

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import org.json.JSONObject

/**
 * Turns an AdMob/GAM native ad into the JSON the verdict checks: the unified ad's texts, or a
 * custom-format ad's id and text assets; the response JSON when the extractor read one.
 */
class AdMobNativeInfo : AdJsonConverter {

    override fun toJson(nativeAd: Any): JSONObject? = when (nativeAd) {
        is NativeAd -> JSONObject().apply {
            // JSONObject.put drops a null value, so missing texts give no key.
            put("headline", nativeAd.headline)
            put("body", nativeAd.body)
            put("callToAction", nativeAd.callToAction)
            put("advertiser", nativeAd.advertiser)
            // responseInfo may be null; the safe call then gives null and no adapter key is
            // written.
            put("adapter", nativeAd.responseInfo?.mediationAdapterClassName)
        }

        is NativeCustomFormatAd -> JSONObject().apply {
            put("customFormatId", nativeAd.customFormatId)
            // availableAssetNames may be null, and assets whose getText is null are skipped, so
            // each written key maps to a string.
            nativeAd.availableAssetNames?.forEach { name ->
                nativeAd.getText(name)?.let { put(name, it.toString()) }
            }
        }

        else -> null
    }

    override fun extractJson(nativeAd: Any, extractor: AdDataHolder<*>?): JSONObject? =
        extractor?.data as? JSONObject
}
