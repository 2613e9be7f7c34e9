/*
 * Extracts an AdMob interstitial's HTML and creative id, reporting them as MRAID data with an HTML
 * creative. bindAdView takes a Base64 string, decodes it and reads creativeId from the media JSON
 * and ad_html from the nested content JSON. extractCreativeId instead resolves a cid string from
 * any object through the AdMob config. The AdMob interstitial config is loaded at construction and
 * again by reload.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.regex.Pattern

class InterstitialHtmlAd(private val mediatorSdk: AdSdk) : AdDataExtractor<Any?>() {

    private var adMobConfig: AdMobInterstitialConfig? = null
    private var creativeId = ""
    private var adViewText: String? = null
    private var adHtml: String? = null

    init {
        loadAdMobConfig()
    }

    override fun extractCreativeId(objectToSearchIn: Any?): String {
        // Once found, a creative id is cached and returned without another lookup.
        if (creativeId.isNotBlank()) {
            return creativeId
        }
        adMobConfig?.resolveCid(objectToSearchIn, mediatorSdk, AdFormat.INTERSTITIAL)
            ?.let { dataJson ->
                creativeId = extractValueByRegex(
                    dataJson,
                    adMobConfig?.currentCid?.reg
                ) ?: ""
            }
        return creativeId
    }

    /**
     * Takes the first match of reg and returns its second "="-separated part, so a pattern a=\d+
     * on "x a=42" yields "42"; a null reg or no match gives null.
     */
    private fun extractValueByRegex(from: String, reg: String?): String? {
        if (reg == null) return null
        val pattern = Pattern.compile(reg)
        for (attempt in 0..10) {
            if (pattern.matcher(from).find()) {
                val matcher = pattern.matcher(from)
                if (matcher.find()) {
                    return matcher.group(0)?.split("=")
                        ?.toTypedArray()
                        ?.get(1)
                }
                break
            }
        }
        return null
    }

    private fun parseAdMarkup(decodedData: String) {
        val mediaJson = JSONObject(decodedData).optJSONObject("media")
        // A missing creativeId key leaves creativeId empty, which then triggers the debug_dialog
        // fallback below.
        creativeId = findValueByKey<Any>(mediaJson, "creativeId") as String? ?: ""
        (findValueByKey<Any>(mediaJson, "content") as String?)?.let { jsonString ->
            val content = JSONObject(jsonString)
            adHtml = findValueByKey<Any>(content, "ad_html") as String?
            if (creativeId.isBlank()) {
                (findValueByKey<Any>(content, "debug_dialog") as String?)?.let { data ->
                    adMobConfig?.cidList?.forEach { option ->
                        creativeId = extractValueByRegex(data, option.reg) ?: ""
                        if (creativeId.isNotBlank()) {
                            return
                        }
                    }
                }
            }
        }
    }

    override fun getAdFormatType(): AdDataType {
        return AdDataType.MRAID
    }

    override fun getCreativeType(): CreativeType {
        return CreativeType.HTML
    }

    override fun getCreativeId(): String {
        return creativeId
    }

    fun getAdHtml(): String? {
        return adHtml
    }

    override fun getData(): Void? {
        return null
    }

    fun bindAdView(adView: WeakReference<Any>) {
        // Once HTML has been parsed, later binds do nothing; clearData resets it so the next bind
        // parses again.
        if (!adHtml.isNullOrBlank()) {
            return
        }
        // Only a String view is handled; anything else, or a cleared reference, returns with no
        // change.
        adViewText = adView.get() as? String
        if (adViewText == null) {
            return
        }
        runSafely {
            AdUtils.decodeBase64(adViewText)?.let { decodedData -> parseAdMarkup(decodedData) }
        }
    }

    fun reload() {
        loadAdMobConfig()
    }

    override fun clearData() {
        adHtml = null
    }

    private fun loadAdMobConfig() {
        // This is a hard cast, so a config of any other type throws, both here and at
        // construction.
        adMobConfig = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as AdMobInterstitialConfig
    }
}
