/*
 * Parses an interstitial ad string: it decodes the string with NativeAdHelper.decoder, keeps only
 * its "data" object, and classifies it as VAST, MRAID or plain JSON. The classification compares
 * the video and display payloads with the keys and pattern in the config. The resulting type
 * drives getAdFormatType and getNetworkDetails, while the detected VAST and MRAID strings are
 * returned by getAdUnitId and getPlacementId. The creative id is read lazily from the JSON and
 * cached.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class InterstitialAdData(
    private val adFormat: AdFormat,
    private val config: AdNetworkConfig4
) : AdDataExtractor<Any>() {
    private var vastXml: String? = null
    private var mraidData: String? = null
    /**
     * Holds only the data object of the decoded response; it is null until parsing succeeds and
     * again after clearData.
     */
    private var jsonData: JSONObject? = null
    private var creativeId: String = ""
    private var creativeType: CreativeType = CreativeType.UNKNOWN
    private var adType: AdDataType = AdDataType.UNKNOWN

    override fun getAdFormatType(): AdDataType = adType
    override fun getCreativeType(): CreativeType = creativeType
    override fun getCreativeId(): String {
        if (creativeId.isBlank()) {
            // The lookup repeats while the id is blank, and once a non-blank id is found it stays
            // cached, even after clearData.
            creativeId = jsonData?.optString("creative_id") ?: ""
        }
        return creativeId
    }

    override fun getData(): Any? {
        return jsonData
    }

    override fun getNetworkDetails(): AdType? {
        // MRAID and UNKNOWN map to null.
        return when(adType) {
            AdDataType.JSON -> AdType.INTERSTITIAL_AD_JSON
            AdDataType.VAST -> AdType.INTERSTITIAL_VAST
            else -> null
        }
    }

    override fun getPlacementId(): String? {
        return mraidData
    }

    override fun getAdUnitId(): String? {
        return vastXml
    }

    override fun parseAdView(adView: WeakReference<Any?>) {
        // A non-string or already collected reference leaves every field untouched.
        val adString = (adView.get() as? String) ?: return
        val decodedString = NativeAdHelper.decoder.decode(adString)
        if (decodedString.isNotBlank()) {
            jsonData = JSONObject(decodedString).optJSONObject("data")
            classifyData()
        }
    }

    private fun classifyData() {
        val data = jsonData ?: return
        val vastXml = data.optJSONObject("video")?.optString("data") ?: ""
        val mraidData = data.optJSONObject("display")?.optString("data") ?: ""

        var detectedVast = false
        var detectedMraid = false

        // A case-insensitive prefix test against either the primary or the backup VAST key.
        if (vastXml.startsWith(config.vastData.key, true) || vastXml.startsWith(config.vastDataBackup.key, true)) {
            detectedVast = true
        }
        if (mraidData.startsWith(config.data.key,true) || mraidData.contains(config.data.reg)) {
            detectedMraid = true
        }

        if (vastXml.isNotBlank()) {
            creativeType = CreativeType.VIDEO
        }

        // Checked after the video payload, so a response carrying both payloads is typed HTML.
        if (mraidData.isNotBlank()) {
            creativeType = CreativeType.HTML
        }

        // VAST wins when both are detected, and only the winning payload is stored. When nothing
        // is detected the type falls back to JSON, even if a payload is non-blank.
        val responseType = when {
            detectedVast -> {
                this.vastXml = vastXml
                AdDataType.VAST
            }
            detectedMraid -> {
                this.mraidData = mraidData
                AdDataType.MRAID
            }
            else -> {
                AdDataType.JSON
            }
        }

        adType = responseType
    }

    override fun clearData() {
        jsonData = null
    }

    fun onRelease() {

    }

    companion object

}
