/*
 * Extracts creative data from a Yandex interstitial. loadAd runs only while jsonData is null: it
 * pulls a raw response string from the InterstitialAd through AdDataFactory, guided by the
 * metadata config, and passes it to parseResponse. parseResponse walks that JSON using key names
 * from the config objects, fills jsonData with tracker, description, image and landing page
 * fields, and sets adId. getData and getCreativeId expose these results; clearData sets jsonData
 * back to null so that the next loadAd parses again.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.interstitial.InterstitialAd

import java.lang.ref.WeakReference

import org.json.JSONObject

class YandexInterstitialJsonProvider(private val config: YandexInterstitialAd?) : AdDataExtractor<Any>() {

    /**
     * Set to an empty object before parsing begins, so even a failed parse leaves it non-null and
     * blocks reparsing until clearData.
     */
    private var jsonData: JSONObject? = null
    /**
     * clearData does not reset this, so the last parsed id stays in place.
     */
    private var adId: String = ""

    fun parseResponse(data: String, dataCfg: RefStringConfigAdNetworksDetails) {
        try {
            jsonData = JSONObject()
            var impressions: String? = null
            var icon: String? = null
            var domain: String? = null

            // The path is root, then the object named dataCfg.reg, then the array named
            // dataCfg.key, then the element at index ml. For example, an ml of 2 selects the third
            // element.
            val complianceJsonObject = JSONObject(data).optJSONObject(dataCfg.reg)
            val creativeJsonObject = complianceJsonObject?.let { ad ->
                ad.optJSONArray(dataCfg.key)?.optJSONObject(dataCfg.ml.toInt())
            }

            // optString gives an empty string when "id" is absent, so adId is never null.
            adId = creativeJsonObject?.optString("id") ?: ""

            val iconCfg = config?.getIconConfig()
            val domainCfg = iconCfg?.key
            val iconObject = iconCfg?.reg
            // The config string is split on ':' into two names, so "a:b" gives ("a","b") and extra
            // parts are dropped. With no colon, destructuring throws, and the outer catch stops
            // parsing.
            val iconElement = iconCfg?.rawCidRawData?.let {
                val (iconTitle, iconImage) = iconCfg.rawCidRawData.split(":")
                iconTitle to iconImage
            } ?: run { "" to "" }

            val imageTrackersCfg = config?.getImageTrackersConfig()
            if (imageTrackersCfg != null) {
                val impressionsCfg = imageTrackersCfg.key
                val description = imageTrackersCfg.reg
                val elementChild = imageTrackersCfg.rawCidRawData?.let {
                    val (trackerTitle, trackerImage) = imageTrackersCfg.rawCidRawData.split(":")
                    trackerTitle to trackerImage
                } ?: run { "" to "" }

                // Each tracker item is matched by its field elementChild.first. The first equal
                // config value wins, in the order impression, description, icon.
                creativeJsonObject?.optJSONArray(dataCfg.rawCidRawData)?.let { impTracks ->
                    for (index in 0 until impTracks.length()) {
                        impTracks.optJSONObject(index)?.let { jo ->
                            when (jo.optString(elementChild.first)) {
                                impressionsCfg -> {
                                    // getString throws when the field is missing, and the outer
                                    // catch then skips all later items and landing_page.
                                    impressions = jo.getString(elementChild.second)
                                    jsonData?.put(impressionsCfg, impressions)
                                }
                                description -> {
                                    jsonData?.put("description", jo.getString(elementChild.second))
                                }
                                iconElement.first -> {
                                    val imageElement = jo.optJSONObject(elementChild.second)
                                    // The image path is the object under elementChild.second, then
                                    // iconElement.second, then the field named domainCfg.
                                    icon = imageElement?.optJSONObject(iconElement.second)?.optString(domainCfg)
                                    // JSONObject.put with a null value removes the key, so a
                                    // missing image leaves no "image" entry.
                                    jsonData?.put("image", icon)
                                }
                            }
                        }
                    }
                }
            }

            // Uses the same domainCfg field name as the icon lookup, but under the creative's
            // iconObject entry.
            domain = creativeJsonObject?.optJSONObject(iconObject)?.optString(domainCfg)
            jsonData?.put("landing_page", domain)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    fun loadAd(adView: WeakReference<Any>) {
        // Checking the class first means InterstitialAd is referenced only when the Yandex SDK is
        // on the classpath.
        if (jsonData == null && AdUtils.isClassAvailable("com.yandex.mobile.ads.interstitial.InterstitialAd")) {
            (adView.get() as? InterstitialAd)?.let { adInstance ->
                config?.getMetaDataConfig()?.let { metaData ->
                    AdDataFactory.findByKey(ReflectionId.YANDEX_INTERSTITIAL_DATA, adInstance, metaData.key, metaData.md)
                        ?.let { data ->
                            data.value?.let { parseResponse(it, metaData) }
                        }
                }
            }
        }
    }

    override fun getData(): JSONObject? {
        return jsonData
    }

    override fun getCreativeId(): String {
        return adId
    }

    override fun getCreativeType(): CreativeType {
        return CreativeType.NORMAL
    }

    override fun getNetworkDetails(): AdType {
        return AdType.INTERSTITIAL_AD_JSON
    }

    fun clear() {
    }

    /**
     * Only jsonData is reset; adId and the config stay as they are.
     */
    override fun clearData() {
        jsonData = null
    }
}
