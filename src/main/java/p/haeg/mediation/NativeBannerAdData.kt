/*
 * Pulls a JSON object, a creative id and a placement value out of a banner ad view by reflection,
 * guided by the AdMob banner adapter config loaded at construction and on onRefresh. parseAdView
 * first tries the config's jsonConfig lookup. On a hit, the data source becomes JSON and the
 * creative id is extracted from the view. Otherwise parseAdMobJson tries two reflection ids and
 * keeps a non-empty value as the placement id. clearData empties the results so the next
 * parseAdView can run again.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

internal class BannerAdDataExtractor(
    private val mediatorSdk: AdSdk
) : AdDataExtractor<Any>() {

    /**
     * When null, every parse step below finds nothing and leaves the results unset.
     */
    private var config: AdMobBannerAd? = null
    private var adValue: String? = null
    private var data: JSONObject? = null
    /**
     * Empty means not yet extracted; once set, extractFromView skips further work.
     */
    private var parsedValue: String = ""
    private val isParsing = AtomicBoolean(false)
    /**
     * clearData does not reset this, so after JSON is found once, later parses skip the
     * parseAdMobJson fallback.
     */
    private var dataSourceType: AdDataType = AdDataType.MRAID

    init {
        loadConfig()
    }

    override fun getData(): JSONObject? = data

    override fun getCreativeId(): String = parsedValue

    override fun getNetworkDetails(): AdType = AdType.NATIVE_BANNER_AD

    override fun clearData() {
        adValue = null
        isParsing.set(false)
        data = null
        parsedValue = ""
    }

    override fun parseAdView(adView: WeakReference<Any?>) {
        val viewReference = adView.get()
        // Runs only while the view is alive and neither data nor a value has been found, so repeat
        // calls do nothing until clearData.
        if (viewReference != null && data == null && adValue == null) {

            val jsonDetails = config?.jsonConfig
            val jsonData: JSONObject? = jsonDetails?.let {
                ReflectiveJsonFinder.findJsonObjectCached(
                    ReflectionId.ADMOB_BANNER_JSON_1,
                    viewReference,
                    it.getMe(),
                    it.getKeys(),
                    it.getMd()
                )
            }

            jsonData?.let {
                dataSourceType = AdDataType.JSON
                data = it
                extractFromView(viewReference)
            }

            if (dataSourceType == AdDataType.MRAID)
                parseAdMobJson(viewReference)
        }
    }

    private fun extractFromView(objectToSearchIn: Any) {
        if (parsedValue.isNotEmpty()) return

        // A null result from resolveCid leaves parsedValue unchanged.
        config?.resolveCid(objectToSearchIn, mediatorSdk, AdFormat.BANNER)?.let { str ->
            parsedValue = extractValue(str) ?: ""
        }
    }

    // Returns the second '='-separated part of the first regex match.
    private fun extractValue(from: String): String? {
        // Example: a match "cid=abc" splits into "cid" and "abc", giving "abc"; "a=b=c" gives "b",
        // and a match with no '=' makes get(1) throw.
        val regexString = config?.currentCid?.reg ?: return null
        val regex = Regex(regexString)
        return regex.find(from)?.value?.split("=")?.get(1)
    }

    fun onRefresh() {
        loadConfig()
    }

    private fun parseAdMobJson(data: Any?) {
        // Returns at once while a parse is marked running; the flag is cleared at the end.
        if (isParsing.get()) return else isParsing.set(true)

        val jsonDetails = config?.jsonDetailsForData
        if (jsonDetails != null) {
            // On null it returns with isParsing still set, so later calls return at once until
            // clearData. parseAdView never passes null here.
            val jsonDataObject = data ?: return

            var jsonData: JSONObject? =
                ReflectiveJsonFinder.findJsonObjectCached(
                    ReflectionId.ADMOB_BANNER_JSON,
                    jsonDataObject,
                    jsonDetails.getMe(),
                    jsonDetails.getKeys(),
                    jsonDetails.getActualMd(mediatorSdk, AdFormat.BANNER)
                )

            // The second reflection id is tried only when the first finds nothing, using the same
            // keys and md.
            if (jsonData == null) {
                jsonData =
                    ReflectiveJsonFinder.findJsonObjectCached(
                        ReflectionId.ADMOB_BANNER_JSON_2,
                        jsonDataObject,
                        jsonDetails.getMe(),
                        jsonDetails.getKeys(),
                        jsonDetails.getActualMd(mediatorSdk, AdFormat.BANNER)
                    )
            }

            // An empty string becomes null, so getPlacementId reports null rather than "".
            adValue = jsonData?.optString(jsonDetails.getValue())?.takeIf { it.isNotEmpty() }
        }
        isParsing.set(false)
    }

    /**
     * The config is null if the adapter is missing or of another type; onRefresh
     * repeats it to pick up new configuration.
     */
    private fun loadConfig() {
        config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADMOB,
            AdFormat.BANNER) as? AdMobBannerAd
    }

    override fun getPlacementId(): String? = adValue

}
