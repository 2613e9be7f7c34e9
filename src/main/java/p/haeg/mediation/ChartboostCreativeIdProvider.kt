/*
 * Pulls a Chartboost creative id and ad markup out of a banner ad by reflection, following paths
 * in AdNetworkConfig6. loadAdData resolves the Ad from the view reference and passes its data
 * value to parseCreativeIdFromData, which sets creativeId as a side effect. If creativeId is still
 * blank, getCridFromAd tries a JSON lookup. parseAdMarkup then replaces adData with decoded markup
 * when the parent map holds it. creativeId and adData are plain fields that the getters simply
 * read.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.chartboost.sdk.ads.Ad
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class ChartboostCreativeIdProvider(private val config: AdNetworkConfig6) : AdDataHolder<Any> {

    private var adData: String? = null

    /**
     * Stays empty until a crid is found; loadAdData returns at once when it is non-blank, so
     * extraction repeats only until one succeeds.
     */
    private var creativeId: String = ""


    /**
     * Returns the string under adDetails.value from a cached JSON lookup on the ad. It returns
     * null when there is no adDetails config or when the lookup throws, after logging.
     */
    fun getCridFromAd(ad: Ad): String? {
        return try {
            val adDetailsConfig: RefJsonConfigAdNetworksDetails? = config.adDetails
            if (adDetailsConfig != null) {
                ReflectiveJsonFinder.findJsonObjectCached(
                    ReflectionId.CHARTBOOST_BANNER_CRID,
                    ad,
                    adDetailsConfig.me,
                    adDetailsConfig.keys,
                    adDetailsConfig.md
                )?.optString(adDetailsConfig.value)
            } else {
                null
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
            null
        }
    }

    /**
     * Returns null when data is not a String, or when the whole string parses as JSON and crid is
     * read from it. Otherwise it returns the raw string after the regex fallback.
     */
    fun parseCreativeIdFromData(data: Any?) = if (data is String) {
        try {
            val dataJson = JSONObject(data)
            creativeId = dataJson.optString("crid")
            null
        } catch (ex: JSONException) {
            // For text that is not JSON, the last group of the first regex match is wrapped in
            // braces and parsed: a group "crid":"abc" becomes {"crid":"abc"} and gives crid abc.
            val regex = Regex(config.creativeId.reg)
            val matchResults = regex.findAll(data)
            val lastGroupValue = matchResults.firstOrNull()?.groups?.last()?.value
            lastGroupValue?.let {
                try {
                    val dataJson = JSONObject("{$lastGroupValue}")
                    creativeId = dataJson.optString("crid")
                } catch (ex: JSONException) {
                    ErrorLogger.logException(ex)
                }
            }
            data
        }
    } else {
        null
    }

    override fun getData(): String? = adData

    fun getCreativeId(): String = creativeId

    fun loadAdData(adView: WeakReference<Any>) {
        if (creativeId.isNotBlank()) return
        // Nothing runs when the Chartboost Ad class cannot be loaded, so no reflection targets an
        // absent SDK.
        if (!AdUtils.isClassAvailable("com.chartboost.sdk.ads.Ad")) return
        Ad::class.java.let { clazz ->
            ReflectionUtils3.resolve(
                refId = ReflectionId.CHARTBOOST_BANNER_DATA_OBJ,
                targetClassToCast = clazz,
                classFromWhichToExtract = adView.get(),
                md = config.dataObject.md
            )?.let { ad ->
                val adDataConfig: RefStringConfigAdNetworksDetails = config.creativeId
                AdDataFactory.findByKey(ReflectionId.CHARTBOOST_BANNER_DATA, ad, adDataConfig.key, adDataConfig.md)?.let {
                    // adData takes the parser's return value (null for a JSON payload), and the
                    // same call may already have set creativeId.
                    adData = parseCreativeIdFromData(it.value)
                    if (creativeId.isBlank()) {
                        creativeId = getCridFromAd(ad) ?: ""
                    }
                    // The markup lookup falls back to the key post_video when the config gives no
                    // raw data key.
                    val adMarkup = AdDataFactory.findByKey(
                        ReflectionId.CHARTBOOST_BANNER_DATA_PARENT,
                        ad,
                        adDataConfig.rawCidRawData ?: "post_video",
                        adDataConfig.md
                    )
                    parseAdMarkup(adMarkup)
                }
            }
        }
    }

    /**
     * Needs the lookup's parent to be a map. If adm is missing or not a String, the cast throws
     * and is logged, and adData is left as it was. An absent encoding entry decodes with an empty
     * string; a non-String entry decodes with null.
     */
    fun parseAdMarkup(adData: ReflectionResult2<String>?) {
        (adData?.parent as? Map<String, Any?>)?.let { map ->
            try {
                val adm = map["{% adm %}"] as String
                map["{% encoding %}"]?.let {
                    val encoding = if (it is String) it else null
                    this.adData = Base64Decoder.decodeContent(encoding, adm)
                } ?: run { this.adData = Base64Decoder.decodeContent("", adm) }
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
            }
        }
    }
}
