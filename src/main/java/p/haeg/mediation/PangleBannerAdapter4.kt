/*
 * Pulls creative data and a creative id out of a Pangle banner ad object by reflection, using a
 * banner config loaded from AdConfigManager at construction and again on reset. extractCreativeId
 * drives everything. It fills jsonData from a reflected JSON object or, failing that, by
 * decrypting the bid markup held in the ad's AdSlot. It then adds a target_url, may switch the
 * creative type to video, and caches the creative id. The getters return whatever that last call
 * left, and clearData drops the JSON but keeps the id and the type.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.component.embedapplog.PangleEncryptManager
import com.bytedance.sdk.openadsdk.AdSlot
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class PangleBannerAdapter4(private val scope: CoroutineScope) : AdDataExtractor<Any>() {
    private lateinit var config: BannerConfig

    private var jsonData: JSONObject? = null
    private var adType: CreativeType = CreativeType.NORMAL
    private var adFormat: AdType = AdType.NATIVE_BANNER_AD
    private var adLoader: AdViewLoader<*>? = null
    private var creativeId: String = ""

    init {
        loadConfig()
    }

    override fun extractCreativeId(adView: Any?): String? {
        val view = adView ?: return null
        // A cached id is returned early only while jsonData is still present, so after clearData
        // the ad object is read again.
        if (creativeId.isNotBlank() && jsonData != null) return creativeId
        // A WebView gets the current id, which may be empty, without any extraction.
        if (view is WebView) return creativeId
        // The reflected JSON wins, and decryption is tried only when reflection finds nothing.
        jsonData = buildDataFromView(view) ?: decryptBidCreative(view)
        applyTargetUrl()
        applyVideoMode()
        // A missing id object or key gives an empty string, which does not count as cached on the
        // next call.
        creativeId = ReflectiveJsonFinder.findJsonObjectCached(
            ReflectionId.PANGLE_JSON_BANNER_CREATIVE_ID,
            view,
            config.creativeId.me,
            config.creativeId.keys,
            config.creativeId.md
        )?.optString(config.creativeId.value, "") ?: ""
        return creativeId
    }

    fun reset() {
        loadConfig()
    }

    private fun buildDataFromView(view: Any): JSONObject? {
        return with(config.data) {
            ReflectiveJsonFinder.findJsonObjectCached(
                ReflectionId.PANGLE_JSON_BANNER_DATA,
                view,
                me,
                keys,
                md
            )
        }
    }

    private fun decryptBidCreative(view: Any): JSONObject? {
        // Both Pangle classes must be on the classpath; otherwise null is returned before any
        // reflection.
        if (!AdUtils.isClassAvailable("com.bytedance.sdk.openadsdk.AdSlot")) return null
        if (!AdUtils.isClassAvailable("com.bytedance.sdk.component.embedapplog.PangleEncryptManager")) return null
        try {
            val adSlot = ReflectionUtils3.resolve(AdSlot::class.java, view, 0)
            val bidAdm = adSlot?.bidAdm ?: return null
            if (bidAdm.isBlank()) return null
            val messageJson = JSONObject(bidAdm)
            val encryptedData = messageJson.optString("message")
            // The decrypted text is the second element of the returned pair. A non-string value
            // throws, and the catch then gives null.
            val decrypted = PangleEncryptManager.decryptType4(encryptedData).second as String
            if (decrypted.isBlank()) return null
            val root = JSONObject(decrypted)
            // Only the first entry of the list under config.dataSecond.key is kept; a missing or
            // empty list gives null.
            val creativeList = root.optJSONArray(config.dataSecond.key)
            val firstCreative = creativeList?.optJSONObject(0) ?: return null
            // Wrapped under "creative", the shape applyTargetUrl and applyVideoMode read
            return JSONObject().apply { put("creative", firstCreative) }
        } catch (e: Exception) {
            return null
        }
    }

    override fun getCreativeType(): CreativeType = adType

    override fun getCreativeId(): String = creativeId

    override fun getNetworkDetails(): AdType = adFormat

    override fun clearData() {
        adLoader = null
        jsonData = null
    }

    private fun applyTargetUrl() {
        val json = jsonData ?: return
        val creative = json.optJSONObject("creative") ?: return
        // dynamic_creative is itself a JSON string. A non-blank target_url inside it takes
        // precedence; otherwise the app's download_url is copied, and a missing app leaves
        // target_url unset.
        val dynamicCreative = creative.optString("dynamic_creative").takeIf { it.isNotBlank() }
        val newTargetUrl = dynamicCreative?.let { JSONObject(it).optString("target_url") }
        if (newTargetUrl.isNullOrBlank().not()) {
            json.put("target_url", newTargetUrl)
            return
        }
        val app = findValueByKey<Any>(json, "app") as JSONObject? ?: return
        val downloadUrl = app.optString("download_url") ?: return
        json.put("target_url", downloadUrl)
    }

    private fun applyVideoMode() {
        // -1 is used when there is no JSON or no creative object, while a missing image_mode key
        // reads as 0 from optInt. Once set to video, the type is never set back to NORMAL in this
        // class.
        val imageMode = jsonData?.optJSONObject("creative")?.optInt("image_mode") ?: -1
        if (TikTokImageModeChecker.isValidImageMode(imageMode)) {
            adType = CreativeType.VIDEO
            adFormat = AdType.UNIFIED_NATIVE_AD_WITH_VIDEO
        }
    }

    override fun getData(): JSONObject? {
        return jsonData
    }

    private fun loadConfig() {
        config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.PANGLE, AdFormat.BANNER) as BannerConfig
    }
}
