/*
 * Extracts creative details from a Bigo NativeAd into a JSON object. The Bigo native config is
 * loaded at construction and can be reloaded, and it supplies the keys and depths used by the
 * reflective lookups. attachAdView is the entry point: it records creative type and id and seeds
 * data with title and description. fillEventData then adds video_link and landing_url parsed from
 * VAST XML, or image_url and landing_url found by reflection. clearData drops the view reference
 * and data but keeps creative type, id and media type.
 */
package p.haeg.mediation

import android.util.Xml
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.lang.ref.WeakReference
import sg.bigo.ads.api.NativeAd

class BigoNativeAd : AdDataExtractor<Any>() {

    /**
     * Stays UNKNOWN until fillEventData runs, so getNetworkDetails returns NATIVE_AD before then.
     */
    private var mediaType = AdDataType.UNKNOWN
    private var creativeType = CreativeType.UNKNOWN
    private var creativeId: String? = null
    private var data: JSONObject? = null
    private var adViewRef: WeakReference<Any>? = null
    private var config: BigoNativeAdConfig? = null
    init {
        loadConfig()
    }
    fun attachAdView(adView: WeakReference<Any>) {
        this.adViewRef = adView
        // If the reference is empty or does not hold a NativeAd, only the reference is stored, and
        // the creative fields and data keep their earlier values.
        val bigoAd = adView.get() as? NativeAd ?: return
        this.updateCreativeType(bigoAd)
        this.creativeId = bigoAd.creativeId
        this.data = JSONObject().apply {
            put("title", bigoAd.title)
            put("description", bigoAd.description)
        }
        this.fillEventData(bigoAd)
    }
    override fun getCreativeType(): CreativeType {
        return this.creativeType
    }

    fun updateCreativeType(bigoAd: NativeAd) {
        // Any exception while reading the creative type is reported, and the previous creativeType
        // is kept.
        try {
            creativeType = if (bigoAd.creativeType == NativeAd.CreativeType.VIDEO) CreativeType.VIDEO else CreativeType.NORMAL
        } catch (e: Exception) {
            EventReporter.reportException(e)
        }
    }

    override fun getCreativeId(): String {
        return this.creativeId ?: ""
    }

    override fun getNetworkDetails(): AdType {
        return when(this.mediaType) {
            AdDataType.VAST -> AdType.NATIVE_VAST
            else -> AdType.NATIVE_AD
        }
    }
    override fun getData(): JSONObject? {
        return this.data
    }
    override fun clearData() {
        this.adViewRef?.clear()
        this.adViewRef = null
        this.data = null
    }

    fun reloadConfig() {
        loadConfig()
    }

    private fun loadConfig() {
        val adSdk = AdSdk.BIGO_ADS
        val adFormatItem = AdFormat.NATIVE
        val adapter = AdConfigManager.getDefaultInstance().getAdapter(adSdk, adFormatItem)
        // The cast is strict: a null or differently typed adapter throws, and because init calls
        // this, construction fails as well.
        this.config = adapter as BigoNativeAdConfig
    }

    fun fillEventData(bigoAd: NativeAd) {
        // This is a no-op unless attachAdView has already created data.
        val internalData = this.data ?: return
        val vastKey = config?.vastData?.key
        val vastMd = config?.vastData?.md
        // A missing or blank VAST payload at the configured key and depth selects the JSON path.
        val vastXml = AdDataFactory.findByKey(bigoAd, vastKey, vastMd)?.value
        mediaType = if (!vastXml.isNullOrBlank()) {
            AdDataType.VAST
        } else {
            AdDataType.JSON
        }
        when(mediaType) {
            AdDataType.VAST -> {
                val beforeVastPars = System.currentTimeMillis()
                var videoUrl: String? = null
                var videoClickUrl: String? = null
                try {
                val parser = Xml.newPullParser()
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(StringReader(vastXml))
                var eventType = parser.eventType
                // walk the whole VAST document, keeping the last media file and click-through found
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            when(parser.name) {
                                "MediaFile" -> {
                                    // next() moves to the element's content; if that event is not
                                    // text, text is null and the URL becomes null.
                                    parser.next()
                                    videoUrl = parser.text?.trim()
                                }
                                "ClickThrough" -> {
                                    parser.next()
                                    videoClickUrl = parser.text?.trim()
                                }
                            }
                        }
                    }
                    eventType = parser.next()
                }
                } catch (e: Exception) {
                    EventReporter.reportException(e)
                }
                internalData.put("video_link", videoUrl)
                internalData.put("landing_url", videoClickUrl)

                println("Bigo time took: ${System.currentTimeMillis() - beforeVastPars}ms")

            }
            AdDataType.JSON -> {
                val imageUrl = findImageUrl(bigoAd)
                if (imageUrl != null) {
                    internalData.put("image_url", imageUrl)
                }
                val landingUrl = findLandingUrl(bigoAd)
                if (landingUrl != null) {
                    internalData.put("landing_url", landingUrl)
                }
            }
            else -> { }
        }


    }

    private fun findImageUrl(bigoAd: NativeAd): String? {
        // the image holder is the first non-string array whose element has the configured field count
        return ReflectionUtils3.getObjectsOrEmpty(
                Array<Any>::class.java,
                bigoAd,
                config?.data?.md ?: 2
            )
                .firstOrNull {
                    if (it.isEmpty() || it.isArrayOf<String>()) return@firstOrNull false
                    val dataConfig = config ?: return@firstOrNull false
                    val details = dataConfig.data ?: return@firstOrNull false
                    it[0].javaClass.declaredFields.size == details.ml
                }?.get(0)?.let { ViewBinder.getUrlsOrEmpty(it, 0).firstOrNull() }
    }

    private fun findLandingUrl(bigoAd: NativeAd): String? {
        // The description key is tried first, then the call-to-action key, then the dedicated
        // landing-page object; the first non-null URL wins.
        return resolveKeyUrl(bigoAd.description, bigoAd, config)
            ?: resolveKeyUrl(bigoAd.callToAction, bigoAd, config)
            ?: resolveUrl(bigoAd, config)
    }

    private fun resolveKeyUrl(key: String, bigoAd: NativeAd, config: BigoNativeAdConfig?): String? {
        // When description and callToAction are the same string, the first branch matches, so the
        // call-to-action config is used. A missing config falls back to alternativeLandingPage,
        // then to empty default details.
        val details = when (key) {
            bigoAd.callToAction -> config?.landingPageByCallToAction
            bigoAd.description -> config?.landingPageByDescription
            bigoAd.title -> null
            else -> null
        } ?: config?.alternativeLandingPage ?: RefGenericConfigAdNetworksDetails()

        val parentObj = AdDataFactory.findByKey(bigoAd, key, details.md)?.parent ?: return null
        // The configured jsonMD depth is tried first, then the alternative depth, which defaults
        // to 4.
        val value: Any? = resolveValue(details.jsonMD, parentObj)
            ?: resolveValue(config?.alternativeLandingPage?.jsonMD ?: 4, parentObj)
        return extractUrl(value)
    }

    private fun resolveUrl(bigoAd: NativeAd, config: BigoNativeAdConfig?): String? {
        val parentObj = AdDataFactory.findByKey(
            ReflectionId.BIGO_NATIVE_LANDING_PAGE_OBJ,
            bigoAd,
            bigoAd.description,
            config?.landingPageData?.md ?: 1
        )?.parent
        return extractUrl(parentObj)
    }

    fun resolveValue(md: Int?, obj: Any?): Any? {
        // Returns the parent of the first LinkedHashMap field found within depth md, or null if
        // there is none.
        return ReflectionUtils3.findField(ReflectionId.UNCACHEABLE, LinkedHashMap::class.java, obj, md)?.parent
    }

    private fun extractUrl(parentObj: Any?): String? {
        return parentObj?.let { ViewBinder.getUrlsOrEmpty(it, 0).firstOrNull() }
    }

}
