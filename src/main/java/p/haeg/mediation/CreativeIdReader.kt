/*
 * Reads a creative id from an ad object. A cached reflective lookup, driven by the ad
 * configuration, locates a JSON object inside the ad, and the id is taken from its
 * info.metadata.raw_ad_creative_id.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

class CreativeIdReader(
    private val adFormat: AdFormat,
    private val config: ConfigHolder,
    private val cidReflectionId: ReflectionId
) : AdDataExtractor<Any>() {

    private var creativeId: String? = null

    override fun extractCreativeId(adView: Any?): String? {
        val details = config.adConfig
        // The lookup always uses the AdColony md entry for this reader's format, whatever network
        // the ad came from.
        val adJsonObject: JSONObject? = ReflectiveJsonFinder.findJsonObjectCached(cidReflectionId,
            adView,
            details.me,
            details.keys,
            details.getActualMd(AdSdk.ADCOLONY, adFormat))
        val infoJSONObject = adJsonObject?.optJSONObject("info")
        val meta = infoJSONObject?.optJSONObject("metadata")
        // Without metadata, the previously read creativeId is kept and returned; getCreativeId
        // turns a null into an empty string.
        if (meta != null) {
            creativeId = meta.optString("raw_ad_creative_id")
        }
        return creativeId
    }

    override fun getCreativeType(): CreativeType =
        CreativeType.UNKNOWN

    override fun getCreativeId(): String =
        creativeId ?: ""

    override fun clearData() {

    }

    override fun getData() = null


    fun release() {

    }

    override fun getNetworkDetails() = null
}
