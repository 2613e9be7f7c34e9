/*
 * Reads one string value from a JSON object that ReflectiveJsonFinder finds inside the ad view,
 * using the paths, keys and md from config.jsonConfig, and exposes it as the placement id.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class JsonBiddingData(
        private val config: AdConfigBase?,
        private val mediationSdk: AdSdk,
        private val adFormat: AdFormat,
        private val refId: ReflectionId,
) : AdDataExtractor<Any>() {

    var parsedValue: String? = null

    override fun getPlacementId(): String? = parsedValue
    override fun getCreativeId(): String = ""
    override fun getData(): Nothing? = null
    fun extractValue(adView: WeakReference<Any>) {
        // The first non-blank result is kept; later calls return at once until clearData resets
        // it.
        if (parsedValue.isNullOrBlank().not()) return
        val root = adView.get()
        val jsonPaths = config?.jsonConfig
        if (config == null || root == null || jsonPaths == null) {
            return
        }

        val json = ReflectiveJsonFinder.findJsonObjectCached(
                refId,
                root,
                jsonPaths.getMe(),
                jsonPaths.getKeys(),
                jsonPaths.getActualMd(mediationSdk, adFormat)
        )

        // This is null when no object is found. An object without the value key gives "" through
        // optString, which is blank, so a later call tries again.
        parsedValue = json?.optString(jsonPaths.getValue())
    }


    override fun clearData() {
        parsedValue = null
    }

    fun release() {}
}
