/*
 * Holds at most one JSON payload per ad, found by a reflective search set up per ad format, and
 * derives the data type, ad type and creative id from it. parseAdView is the only writer. Once a
 * payload is held, later calls return early, so the first successful parse stands until clearData.
 * extractCreativeId parses first and then reads the id, so it can be called before or instead of
 * parseAdView.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Reads a Vungle ad's JSON payload: the first JSONObject in the ad that has the keys of the "obj"
 * settings of the Vungle config of the format, searched to that section's JSON depth. The payload
 * is read once per ad; a response with no such JSON stays UNKNOWN.
 */
class VungleMetaDataExtractor(private val adFormat: AdFormat) : AdDataExtractor<Any>() {

    private var data: JSONObject? = null
    private var creativeId = ""

    /**
     * True once the JSON payload was found, so the JSON handler can verify the ad.
     */
    val isReady: Boolean
        get() = data != null

    override fun getData(): JSONObject? = data

    override fun getCreativeId(): String = creativeId

    override fun getAdFormatType(): AdDataType = if (data != null) AdDataType.JSON else AdDataType.UNKNOWN

    /**
     * The ad type needs a payload: without one it is null. The interstitial and rewarded formats
     * map to their JSON types, and any other format maps to NATIVE_AD.
     */
    override fun getNetworkDetails(): AdType? = when {
        data == null -> null
        adFormat == AdFormat.INTERSTITIAL -> AdType.INTERSTITIAL_AD_JSON
        adFormat == AdFormat.REWARDED -> AdType.REWARDED_AD_JSON
        else -> AdType.NATIVE_AD
    }

    override fun parseAdView(adView: WeakReference<Any?>) {
        // Returns early when a payload is already held or the BaseAd class is not on the
        // classpath, so a held payload is never searched for again.
        if (data != null || !AdUtils.isClassAvailable("com.vungle.ads.BaseAd")) return
        val ad = adView.get() ?: return
        // With no config for this format, or no obj section in it, data stays null and the data
        // type stays UNKNOWN.
        val details = VungleAdFactory.getVungleConfig(adFormat)?.obj ?: return
        data = ReflectiveJsonFinder.findJsonObject(ad, details.me, details.keys, details.jsonMD)
        // optString gives an empty string when the payload has no creativeId key, and a missing
        // payload also leaves the id empty.
        creativeId = data?.optString("creativeId") ?: ""
    }

    /**
     * Reads the payload as parseAdView does and returns the creative id found in it.
     */
    fun extractCreativeId(adView: WeakReference<Any?>): String {
        parseAdView(adView)
        return creativeId
    }

    override fun clearData() {
        data = null
    }
}
