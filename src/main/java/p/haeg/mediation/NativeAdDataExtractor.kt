/*
 * Pulls the AdMob native JSON out of a banner-format ad. parseAdView fetches the AdMob NATIVE
 * config from AdConfigManager, keeps its details for getCreativeId, and stores the JSON that
 * ReflectiveJsonFinder finds. getData and getAdFormatType then read that stored result until
 * clearData empties it.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Reads the JSON of an AdMob native ad shown in a banner slot, with the "data" settings of the
 * AdMob native config; the search is cached under the id of config.
 */
class NativeAdDataExtractor(
    private val sdk: AdSdk,
    private val adFormat: AdFormat,
    private val config: ReflectionDetails
) : AdDataExtractor<Any>() {

    private var data: JSONObject? = null
    private var details: RefJsonConfigAdNetworksDetails? = null

    /** The ad is read once; clearData lets the next call read it again. */
    override fun parseAdView(adView: WeakReference<Any?>) {
        // A result already held ends the call at once. A search that found nothing leaves data
        // null, so the next call searches again.
        if (data != null) return
        val ad = adView.get() ?: return
        // A config of another class, or one without details, ends the call with nothing stored, so
        // getAdFormatType keeps reporting UNKNOWN.
        val nativeConfig = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADMOB, AdFormat.NATIVE) as? NativeAdConfig2
        val jsonDetails = nativeConfig?.adNetworkDetails ?: return
        details = jsonDetails
        // The search is keyed by config.jsonId, but the depth is taken for the SDK and format
        // given to this extractor, not for ADMOB NATIVE.
        data = ReflectiveJsonFinder.findJsonObjectCached(
            config.jsonId,
            ad,
            jsonDetails.me,
            jsonDetails.keys,
            jsonDetails.getActualMd(sdk, adFormat)
        )
    }

    override fun getData(): JSONObject? = data

    /** The value of the config's "value" key in the JSON; empty when either is missing. */
    override fun getCreativeId(): String {
        val key = details?.value ?: return ""
        return data?.optString(key, "") ?: ""
    }

    override fun getAdFormatType(): AdDataType = if (data != null) AdDataType.JSON else AdDataType.UNKNOWN

    override fun getNetworkDetails(): AdType = AdType.NATIVE_BANNER_AD

    override fun clearData() {
        // details is kept, so getCreativeId still knows the key but returns empty until a new
        // search fills data.
        data = null
    }
}
