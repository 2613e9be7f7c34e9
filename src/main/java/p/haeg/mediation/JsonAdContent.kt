/*
 * Decodes a Base64 string payload into JSON, finds the media entry that carries a contentType, and
 * from it fills the creative id, content and markup types and the decoded VAST, markup or JSON
 * content that the getters return. processAdView drives the flow: it decodes the payload,
 * classifies it through parseContentType, then either passes redirect-type content to metaHolder
 * or runs parseAdType and dispatchContent, which routes the content string by markupType. All
 * results live in mutable fields, so a payload is parsed once until clearData resets creativeId.
 * clearData leaves markupType, adType, contentType and markupContent untouched.
 */
package p.haeg.mediation

import adsdk.core.mediation.ScarRedirectDataHolder
import android.util.Base64
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import org.json.JSONObject

/**
 * Extracts the ad content from Base64-encoded JSON ad payloads.
 *
 * @param adFormat The format of the ad (e.g., interstitial, rewarded).
 */
internal class JsonAdContent(
    private val adFormat: AdFormat,
) : AdDataExtractor<Any>() {

    private var unityConfig: UnityInterstitialConfig? = null

    private var adContent: String? = null
    private var vastContent: String? = null
    private var creativeId: String? = null
    private var data: JSONObject? = null
    /**
     * Set only by findTagAndDecode, when URL-decoding the markup gives non-blank text.
     */
    var markupContent: String? = null
        private set
    private var adType: CreativeType = CreativeType.UNKNOWN
    private var markupType: AdDataType = AdDataType.UNKNOWN
    private var contentType: ContentType = ContentType.UNKNOWN
    private val metaHolder: ScarRedirectDataHolder = ScarRedirectDataHolder()

    init {
        loadUnityConfig()
    }

    fun reloadConfig() {
        loadUnityConfig()
    }

    override fun getAdFormatType() = markupType
    override fun getCreativeType() = adType
    override fun getCreativeId() = creativeId.orEmpty()
    /**
     * The when is an expression over AdFormat, so it must list every format; only INTERSTITIAL and
     * REWARDED map to a JSON ad type, and all others give null.
     */
    override fun getNetworkDetails() = when (adFormat) {
        AdFormat.INTERSTITIAL -> AdType.INTERSTITIAL_AD_JSON
        AdFormat.REWARDED -> AdType.REWARDED_AD_JSON
        AdFormat.BANNER,
        AdFormat.NATIVE,
        AdFormat.REWARDED_INTERSTITIAL,
        AdFormat.SPLASH_SCREEN,
        -> null
    }

    override fun getCreativeDetails() = metaHolder.redirectData
    /**
     * Placement id is served from the decoded markup, and ad unit id from the decoded VAST text.
     */
    override fun getPlacementId(): String? = adContent
    override fun getAdUnitId(): String? = vastContent
    override fun extractAdObject(adView: Any?) = adContent
    override fun getData(): JSONObject? = data

    override fun clearData() {
        metaHolder.clear()
        creativeId = null
        data = null
        vastContent = null
        adContent = null
        unityConfig = null
    }

    /** Reads the payload a weak reference holds; returns the creative id read so far. */
    override fun extractCreativeId(objectToSearchIn: Any?): String? {
        // Input that is null or not a WeakReference is skipped; the generic argument is cast
        // unchecked.
        @Suppress("UNCHECKED_CAST")
        (objectToSearchIn as? WeakReference<Any>)?.let { processAdView(it) }
        return creativeId
    }

    fun processAdView(adViewRef: WeakReference<Any>) {
        // Once a non-empty creative id has been read, later payloads are ignored until clearData.
        if (!creativeId.isNullOrEmpty()) {
            return
        }
        // A cleared reference or a non-String referent is skipped without touching any field.
        if (adViewRef.get() is String) {
            try {
                val data = decodeBase64Ad(adViewRef)
                val jsonObjectWithKey = data.optJSONObject("media")?.let {
                    findObjectWithKey(it, "contentType")
                }
                jsonObjectWithKey?.let { mediaObj ->
                    val key = mediaObj.keys().next()
                    mediaObj.optJSONObject(key)?.let { contentJson ->
                        creativeId = contentJson.optString("creativeId")
                        parseContentType(contentJson)
                        // Redirect content skips adType and content parsing; metaHolder gets the
                        // whole decoded payload, the content object and findTagAndDecode to pull
                        // out its markup.
                        if (metaHolder.isRedirectType(contentType)) {
                            metaHolder.setRedirectData(data, contentJson, ::findTagAndDecode)
                        } else {
                            parseAdType(contentJson)
                            dispatchContent(contentJson)
                        }
                    }
                }
            } catch (e: Exception) {
                // Bad Base64, a payload with no braces or malformed JSON land here; fields already
                // set, such as creativeId, are kept.
                ErrorLogger.logException(e)
            }
        }
    }

    private fun parseContentType(data: JSONObject) {
        runSafely {
            // Matches the contentType string against each enum value's text; a missing or unknown
            // value gives UNKNOWN, then markupType UNKNOWN, so dispatchContent does nothing.
            contentType = ContentType.values().firstOrNull {
                it.value == data.optString(CONTENT_TYPE, "")
            } ?: ContentType.UNKNOWN

            // For redirect types markupType keeps whatever value it held before.
            if (metaHolder.isRedirectType(contentType)) return@runSafely
            markupType = when (contentType) {
                ContentType.VAST, ContentType.VAST_ENCODED -> AdDataType.VAST
                ContentType.JSON -> AdDataType.JSON
                ContentType.MRAID_HTML,
                ContentType.MRAID_HTML_URL,
                ContentType.MRAID_HTML_VIDEO,
                ContentType.MRAID_HTML_ENCODED,
                -> AdDataType.MRAID
                else -> AdDataType.UNKNOWN
            }
        }
    }

    private fun dispatchContent(data: JSONObject) {
        runSafely {
            when (markupType) {
                AdDataType.VAST -> parseVastContent(data.optString(CONTENT))
                AdDataType.JSON -> parseJsonData(data.optString(CONTENT))
                AdDataType.MRAID -> parseAdContent(data.optString(CONTENT))
                else -> Unit
            }
        }
    }

    private fun parseJsonData(jsonContent: String) {
        try {
            // data is assigned before the landing page is added, so it holds the parsed object
            // even if building the URL throws.
            val json = JSONObject(jsonContent).also { data = it }
            val landingPage = SdkUtils.buildPlayStoreUrl(json.optString("appStoreId"))
            data?.put("landing_page", landingPage)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    private fun parseAdType(data: JSONObject) {
        runSafely {
            // "VIDEO" gives VIDEO, "MRAID" gives HTML, and anything else, including a missing
            // field, gives NORMAL.
            adType = when (data.optString("adType", "")) {
                "VIDEO" -> CreativeType.VIDEO
                "MRAID" -> CreativeType.HTML
                else -> CreativeType.NORMAL
            }
        }
    }

    private fun parseAdContent(adContent: String) {
        // The content string is itself parsed as JSON and searched for the ad_html and then the
        // markup key.
        this.adContent = findTagAndDecode(JSONObject(adContent))
    }

    private fun parseVastContent(vastContent: String) {
        var result = vastContent
        // Only VAST_ENCODED is Base64-decoded; if decoding throws, the raw text is kept and still
        // URL-decoded.
        if (contentType == ContentType.VAST_ENCODED) {
            result = runCatching {
                Base64.decode(result, Base64.DEFAULT).toString(StandardCharsets.UTF_8)
            }.getOrDefault(result)
        }
        this.vastContent = urlDecode(result) ?: result
    }

    fun findTagAndDecode(contentJson: JSONObject): String? = runSafely {
        // Keys are tried in order and non-string or blank values are skipped. For example, ad_html
        // "  " with markup "%3Cdiv%3E" returns "<div>" and stores it in markupContent. If decoding
        // yields blank text, the raw markup is returned instead.
        arrayOf(AD_HTML_KEY, MARKUP_KEY).firstNotNullOfOrNull { key ->
            (contentJson.opt(key) as? String)?.takeIf { it.isNotBlank() }?.let { rawMarkup ->
                runSafely {
                    URLDecoder.decode(rawMarkup, "UTF-8")?.takeIf { it.isNotBlank() }?.also {
                        markupContent = it
                    }
                } ?: rawMarkup
            }
        }
    }

    private fun decodeBase64Ad(adViewRef: WeakReference<Any>): JSONObject {
        var adStringDecoded = Base64.decode(adViewRef.get() as String, Base64.DEFAULT)
            .toString(StandardCharsets.UTF_8)
        // Trims stray text around the JSON, so "xx{\"a\":1}yy" becomes {"a":1}; text with no "{"
        // makes substring throw, which the caller logs.
        if (!adStringDecoded.startsWith("{")) {
            adStringDecoded = adStringDecoded.substring(adStringDecoded.indexOf("{"), adStringDecoded.lastIndexOf("}") + 1)
        }
        return JSONObject(adStringDecoded)
    }

    private fun loadUnityConfig() {
        // Always fetches the interstitial adapter config, whatever adFormat this instance has.
        unityConfig =
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.UNITY, AdFormat.INTERSTITIAL) as UnityInterstitialConfig
    }

    private companion object {
        const val CONTENT = "content"
        const val AD_HTML_KEY = "ad_html"
        const val MARKUP_KEY = "markup"
        const val CONTENT_TYPE = "contentType"
    }
}
