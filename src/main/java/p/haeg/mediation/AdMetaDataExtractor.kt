/*
 * Pulls creative metadata out of a loaded ad object by reflection and exposes it through the
 * AdDataExtractor getters. bindAdView locates an inner banner object using the configured key and
 * depth. applyType classifies that object as HTML (MRAID) or JSON, and applyId then branches on
 * that class. HTML ads keep only their source. Other ads get a JSON object with landing page,
 * text, video or image URLs. selectAdType runs last and picks the reported ad type from the ad
 * format and whether a video URL was found.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd
import com.my.target.common.models.ImageData
import com.my.target.common.models.VideoData
import org.json.JSONObject
import java.lang.ref.WeakReference

class AdMetaDataExtractor(
    private val adFormat: AdFormat,
    private val config: AdNetworkBannerDetails?
) : AdDataExtractor<Any>() {

    /**
     * Stays null on the MRAID path; it is only built by buildLandingData.
     */
    private var data: JSONObject? = null
    private var source: String? = null
    private var videoUrl: String? = null
    /**
     * An empty string means no id has been read yet, which is what lets bindAdView run its
     * extraction.
     */
    private var adId: String = ""
    /**
     * Stays UNKNOWN until applyType finds a "type" field.
     */
    private var markupType = AdDataType.UNKNOWN
    fun reset() {
    }

    override fun getData(): JSONObject? {
        return data
    }

    override fun clearData() {
        data = null
        source = null
    }

    override fun getNetworkDetails(): AdType {
        return adType
    }

    /**
     * Starts as NATIVE_AD and is only recomputed on the non-MRAID path, when selectAdType runs.
     */
    private var adType = AdType.NATIVE_AD

    private var creativeType: CreativeType = CreativeType.NORMAL

    override fun getCreativeType(): CreativeType {
        return creativeType
    }

    override fun getPlacementId(): String? {
        return source
    }

    override fun getCreativeId(): String {
        return adId
    }

    /**
     * Does nothing once an id has been read, so a later call only retries when the earlier one
     * found no id.
     */
    fun bindAdView(adView: WeakReference<Any>) {
        // MyTarget classes are only touched once the SDK is known to be present
        if (adId.isBlank() && AdUtils.isClassAvailable("com.my.target.common.BaseAd")) {
            // A banner's view object is searched as it is, while other formats must be a BaseAd,
            // or nothing is extracted.
            val adData = when (adFormat) {
                AdFormat.BANNER -> {
                    adView.get()
                }

                else -> {
                    adView.get() as? BaseAd
                }
            }
            if (adData != null) {
                config?.data?.let { mdDetails ->
                    ReflectionUtils3.findByKey(mdDetails.key, adData, mdDetails.md)?.let {
                        // applyType must run before applyId, because applyId chooses the MRAID or
                        // landing-data path from markupType.
                        applyType(it)
                        applyId(it)
                    }
                }
            }
        }
    }

    fun applyId(innerAdBanner: Any) {
        // A missing id is stored as "", so the blank check in bindAdView still lets a later bind
        // try again.
        adId = ReflectionUtils2.getFieldValue(innerAdBanner, "id", 2, String::class.java) ?: ""
        if (markupType == AdDataType.MRAID) {
            source = ReflectionUtils2.getFieldValue(innerAdBanner, "source", 2, String::class.java)
        } else {
            buildLandingData(innerAdBanner)
        }
    }

    fun buildLandingData(innerAdBanner: Any) {
        val link = ReflectionUtils2.getFieldValue(innerAdBanner, "trackingLink", 2, String::class.java)
        val description = ReflectionUtils2.getFieldValue(innerAdBanner, "description", 2, String::class.java)
        val title = ReflectionUtils2.getFieldValue(innerAdBanner, "title", 2, String::class.java)
        // org.json drops a key whose value is put as null, so fields that are missing are simply
        // absent.
        data = JSONObject().apply {
            put("landing_page", link)
            put("description", description)
            put("title", title)
        }
        // Video extraction has to come before selectAdType, since the ad type depends on videoUrl.
        applyVideo(innerAdBanner)
        selectAdType()
    }

    fun applyVideo(innerAdBanner: Any) {
        // If either model class cannot be loaded, neither video nor image fields are added and
        // creativeType is left unchanged.
        if (AdUtils.isClassAvailable("com.my.target.common.models.VideoData") && AdUtils.isClassAvailable(
                "com.my.target.common.models.ImageData"
            )
        ) {
            // Finding a videoBanner marks the creative as VIDEO even when its URL fails to
            // resolve; in that case the "video" key stays absent.
            ReflectionUtils3.findByKey("videoBanner", innerAdBanner, 1)?.let { video ->
                videoUrl = ReflectionUtils3.resolve(
                    ReflectionId.MYTARGET_VIDEO_DATA_OBJECT,
                    VideoData::class.java,
                    video,
                    config?.data?.ml
                )?.url
                data?.put("video", videoUrl)
                creativeType = CreativeType.VIDEO
            } ?: kotlin.run {
                addImageFields(innerAdBanner)
            }
        }
    }

    fun addImageFields(innerAdBanner: Any) {
        val icon = extractSingleImageUrl(innerAdBanner, "icon")
        val image = extractSingleImageUrl(innerAdBanner, "image")
        data?.apply {
            icon?.let {
                put("icon", it)
            }
            image?.let {
                put("image", it)
            }
        }
        fillImages(innerAdBanner)
    }

    /**
     * Returns a URL only if the field holds an ImageData with a non-blank url.
     */
    fun extractSingleImageUrl(innerAdBanner: Any, key: String): String? {
        return ReflectionUtils2.getFieldValue(
            innerAdBanner,
            key,
            2,
            ImageData::class.java
        )?.takeIf { it.url.isNullOrBlank().not() }?.url
    }

    fun fillImages(innerAdBanner: Any) {
        // Runs only when neither icon nor image was found. Portrait images are tried first and
        // landscape images only as a fallback.
        if (data?.has("icon") != true && data?.has("image") != true) {
            extractImageUrl(innerAdBanner, "portraitImages")?.let {
                data?.apply {
                    put("image", it)
                }
            } ?: kotlin.run {
                extractImageUrl(innerAdBanner, "landscapeImages")?.let {
                    data?.put("image", it)
                }
            }
        }
    }

    /**
     * Looks only at the list's first element. An empty list, a non-ImageData element or a blank
     * URL all give null.
     */
    fun extractImageUrl(innerAdBanner: Any, key: String): String? {
        val portraitImagesField =
            ReflectionUtils2.getFieldValue(innerAdBanner, key, 0, ArrayList::class.java)
        val portraitList = portraitImagesField?.getOrNull(0) as? ImageData
        portraitList?.url?.takeIf { it.isBlank().not() }?.let {
            return it
        }
        return null
    }

    fun applyType(innerAdBanner: Any) {
        // "html" in any case means an HTML MRAID creative, and any other value means JSON. A
        // missing field leaves markupType UNKNOWN, so applyId still builds landing data.
        ReflectionUtils2.getFieldValue(innerAdBanner, "type", 2, String::class.java)?.let {
            if (it.equals("html", true)) {
                creativeType = CreativeType.HTML
                markupType = AdDataType.MRAID
            } else {
                markupType = AdDataType.JSON
            }
        }
    }

    /**
     * For example, an INTERSTITIAL with a video URL becomes INTERSTITIAL_VAST, while a REWARDED ad
     * without one becomes REWARDED_AD_JSON_2.
     */
    fun selectAdType() {
        adType = when (adFormat) {
            AdFormat.BANNER -> {
                AdType.NATIVE_AD
            }

            AdFormat.INTERSTITIAL -> {
                if (hasVideoUrl()) AdType.INTERSTITIAL_VAST else AdType.INTERSTITIAL_AD_JSON
            }

            AdFormat.REWARDED -> {
                if (hasVideoUrl()) AdType.REWARDED_AD_JSON else AdType.REWARDED_AD_JSON_2
            }

            AdFormat.NATIVE -> {
                if (hasVideoUrl()) AdType.UNIFIED_NATIVE_AD_WITH_VIDEO else AdType.NATIVE_AD
            }

            else -> {
                AdType.NATIVE_AD
            }
        }
    }

    fun hasVideoUrl(): Boolean {
        return videoUrl.isNullOrBlank().not()
    }

    fun isJsonMarkup(): Boolean {
        return markupType == AdDataType.JSON
    }
}
