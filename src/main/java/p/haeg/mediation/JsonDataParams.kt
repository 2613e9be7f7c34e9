/*
 * Extracts a Pangle full-screen ad's JSON by reflection when it is asked for the creative id, and
 * keeps that JSON for getData and for the data and ad types. extractCreativeId is the only call
 * that fills jsonData. The getters report UNKNOWN or null until it finds an object, and clearData
 * resets them.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Reads the JSON data of a Pangle full screen ad: the object found under [data], or under
 * [altData] when that finds none, searched with the config's lookup settings.
 */
internal class JsonDataParams(
    private val pangleConfig: PangleInterstitialConfig,
    private val data: ReflectionId,
    private val altData: ReflectionId,
    private val format: AdFormat,
) : AdDataExtractor<Any>() {

    private var jsonData: JSONObject? = null

    override fun extractCreativeId(objectToSearchIn: Any?): String? {
        val ad = objectToSearchIn ?: return null
        // The fallback id is searched only when the first search finds nothing, and each call
        // replaces the earlier result, possibly with null.
        jsonData = find(data, ad) ?: find(altData, ad)
        return getCreativeId()
    }

    private fun find(id: ReflectionId, ad: Any): JSONObject? = with(pangleConfig.details) {
        // Both ids are searched with the same config details, passing me, keys and jsonMD as they
        // stand.
        ReflectiveJsonFinder.findJsonObjectCached(id, ad, me, keys, jsonMD)
    }

    /** The JSON data holds no creative id of its own. */
    override fun getCreativeId(): String = ""

    override fun getData(): Any? = jsonData

    override fun getAdFormatType(): AdDataType = if (jsonData != null) AdDataType.JSON else AdDataType.UNKNOWN

    override fun getNetworkDetails(): AdType? = when {
        jsonData == null -> null
        // Any format other than REWARDED, including INTERSTITIAL, is reported as an interstitial
        // JSON ad.
        format == AdFormat.REWARDED -> AdType.REWARDED_AD_JSON
        else -> AdType.INTERSTITIAL_AD_JSON
    }

    override fun clearData() {
        jsonData = null
    }
}
