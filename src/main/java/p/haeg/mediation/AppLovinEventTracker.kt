/*
 * Pulls the first ad's JSON, its ad id and the event id out of an AppLovin object by reflection,
 * but only when the JSON's zone key matches the placement id. extractMetaData fills this cached
 * state once. While adJson is set, later calls do nothing, so clearState must run before another
 * extraction can store new data. getData hands the cached ad JSON to callers through the
 * AdDataHolder interface.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import org.json.JSONObject
import java.lang.ref.WeakReference

class AppLovinEventTracker(
    private val config: AdConfigWrapper?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val placementId: String?
) : AdDataHolder<Any> {

    /**
     * Taken from the first entry of the "ads" array; stays null when that array is empty.
     */
    var adId: String? = null
        private set
    /**
     * Set whenever the zone matches, even if the "ads" array holds no entries.
     */
    var eventId: String? = null
        private set
    private var adJson: JSONObject? = null

    fun extractMetaData(adView: WeakReference<Any>) {
        // Skips all work once an ad JSON is cached or when the AppLovin SDK class is not on the
        // classpath.
        if (adJson == null && AdUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
            var adViewObject: Any? = adView.get()
            // When the reference holds the SDK object itself, the nested object found inside it is
            // searched instead; if the lookup finds nothing, the original object is kept.
            if (adView.get() is AppLovinSdk) {
                val appLovinSdk =
                    ReflectionUtils3.resolve(
                        ReflectionId.APPLOVIN_NATIVE_OBJECT,
                        AppLovinSdk::class.java,
                        adView.get(),
                        9
                    )
                if (appLovinSdk != null) {
                    adViewObject = appLovinSdk
                }
            }
            // With no config there is nothing to search with, so json stays null and no state
            // changes.
            val json = config?.let {
                ReflectiveJsonFinder.findJsonObjectCached(
                    ReflectionId.F0,
                    adViewObject,
                    it.rawConfig.me,
                    it.rawConfig.keys,
                    config.rawConfig.getActualMd(mediationSdk, adFormat)
                )
            }
            if (json != null) {
                try {
                    val zoneId = MaxAdHelper.getZoneKey(json)
                    // The comparison ignores case, so a zone key "ABC" matches a placement id
                    // "abc".
                    if (zoneId.equals(placementId, ignoreCase = true)) {
                        val ads = json.getJSONArray("ads")
                        eventId = json.optString("event_id")
                        if (ads.length() > 0) {
                            val adJson = ads.getJSONObject(0)
                            this.adId = adJson.optString("ad_id")
                            this.adJson = adJson
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
        }
    }

    override fun getData(): JSONObject? {
        return adJson
    }

    fun reset() {
    }

    /**
     * Clears the cached ad state.
     */
    fun clearState() {
        adJson = null
        adId = null
        eventId = null
    }
}
