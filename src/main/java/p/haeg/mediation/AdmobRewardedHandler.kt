/*
 * Extracts an AdMob full-screen ad's data and creative id lazily on each extractCreativeId call,
 * keeping each one once it is found.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Reads an AdMob full-screen ad (interstitial or rewarded): the ad response JSON that the ad object
 * holds, found under the given reflection id with the "tag" settings of the AdMob config of the
 * format, and the creative id found by the config's cid entries. For a SCAR bidding ad whose raw
 * tag the redirect data holds, that tag is the ad data instead.
 */
class AdmobRewardedHandler(
    private val mediatorSdk: AdSdk,
    private val adFormat: AdFormat,
    private val reflectionId: ReflectionId,
    private val redirectData: ScarBiddingRedirectData?,
) : AdDataExtractor<Any?>() {

    private var data: Any? = null
    private var creativeId = ""

    override fun getData(): Any? = data

    override fun getCreativeId(): String = creativeId

    override fun getAdFormatType(): AdDataType = if (data is JSONObject) AdDataType.JSON else AdDataType.UNKNOWN

    /**
     * The ad data is read once; the creative id is looked up again while it is empty. A weak
     * reference is searched through its referent.
     */
    override fun extractCreativeId(objectToSearchIn: Any?): String? {
        // A null target returns the cached id without any lookup.
        val ad = (objectToSearchIn as? WeakReference<*>)?.get() ?: objectToSearchIn ?: return creativeId
        val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADMOB, adFormat) as? AdConfigBase
        if (data == null) {
            // The raw tag takes precedence when present. Otherwise, with no AdMob config for the
            // format, data stays null and is tried again on the next call.
            data = redirectData?.rawTag?.takeIf { redirectData.hasRawTag() } ?: config?.jsonConfig?.let {
                ReflectiveJsonFinder.findJsonObjectCached(reflectionId, ad, it.me, it.keys, it.getActualMd(mediatorSdk, adFormat))
            }
        }
        if (creativeId.isEmpty()) {
            // A failed lookup stores an empty string, so the next call tries again; a found id is
            // never looked up again.
            creativeId = config?.resolveCid(ad, mediatorSdk, adFormat) ?: ""
        }
        return creativeId
    }

    override fun clearData() {
        // Only the data is dropped and the creative id stays, so a later call re-reads the data
        // but keeps the id.
        data = null
    }
}
