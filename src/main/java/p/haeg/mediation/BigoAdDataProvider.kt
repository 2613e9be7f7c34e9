/*
 * Pulls creative data out of an sg.bigo.ads.api.Ad: a creative id plus either a VAST value or
 * HTML/MRAID markup, found by keyed lookups driven by the network config. loadAdData fills the
 * fields, and later calls return early once a creative id, type and source are all set. Banners go
 * straight to the HTML lookup, while other formats try VAST first and fall back to HTML. The
 * getters only report what the last load stored, and clearData drops the two payloads but keeps
 * the id, type and source.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import sg.bigo.ads.api.Ad

class BigoAdDataProvider(
    private val adFormat: AdFormat,
    private val config: AdNetworkConfig4,
    private val dataRef: BigoRefIdParams,
) : AdDataExtractor<Any>() {

    private var vastUrl: String? = null
    private var htmlMarkup: String? = null
    private var creativeId: String = ""
    private var adType: CreativeType = CreativeType.UNKNOWN
    private var adSource: AdDataType = AdDataType.UNKNOWN

    override fun getAdFormatType(): AdDataType
        = adSource
    override fun getAdUnitId(): String?
        = vastUrl
    override fun getPlacementId(): String?
        = htmlMarkup
    override fun getCreativeType(): CreativeType
        = adType
    override fun getNetworkDetails(): AdType
        = AdType.REWARDED_AD_VAST
    override fun getData(): Void?
        = null
    override fun getCreativeId(): String = creativeId

    fun reset() {}
    override fun clearData() {
        vastUrl = null
        htmlMarkup = null
    }

    fun loadAdData(adView: WeakReference<Any?>) {
        // The early return needs all three values; a blank creative id makes every call repeat the
        // lookups.
        if (creativeId.isNotBlank() && adType != CreativeType.UNKNOWN && adSource != AdDataType.UNKNOWN)
            return

        adView.get()?.let {
            AdUtils.isClassAvailable("sg.bigo.ads.api.Ad")
            // The weak reference is read again here; if it was cleared or holds something other
            // than an Ad, nothing is stored.
            val ad = adView.get() as? Ad

            ad?.let { it ->
                creativeId = ad.creativeId ?: ""

                if (adFormat == AdFormat.BANNER) {
                    resolveHtmlData(ad)
                } else if (!resolveVastData(ad)) {
                    resolveHtmlData(ad)
                }
            }
        }
    }

    /**
     * Looks up the mraid reflection id with the config's data key first, then with its reg value
     * as a second key; only a non-blank result sets HTML and MRAID.
     */
    private fun resolveHtmlData(ad: Ad): Boolean {
        htmlMarkup =
            getAdValue(dataRef.mraidRefId, ad, config.data.key, config.data.md)
        if (htmlMarkup.isNullOrBlank()) {
            htmlMarkup =
                getAdValue(dataRef.mraidRefId, ad, config.data.reg, config.data.md)
        }
        return if (!htmlMarkup.isNullOrBlank()) {
            adType = CreativeType.HTML
            adSource = AdDataType.MRAID
            true
        } else {
            false
        }
    }

    /**
     * This is a single lookup. On failure vastUrl keeps the null or blank result and the type and
     * source stay as they were, so the caller's HTML fallback decides them.
     */
    private fun resolveVastData(ad: Ad): Boolean {
        vastUrl =
            getAdValue(dataRef.vastRefId, ad, config.vastData.key, config.vastData.md)
        return if (!vastUrl.isNullOrBlank()) {
            adType = CreativeType.VIDEO
            adSource = AdDataType.VAST
            true
        } else {
            false
        }
    }

    private fun getAdValue(dataRefId: ReflectionId, ad: Ad, key: String, md: Int): String? {
        return AdDataFactory.findByKey(dataRefId, ad, key, md)?.value
    }
}
