/*
 * Finds a Unity ad's creative id by reflection. extractCreativeId unwraps the ad, takes the key
 * and depth from the Unity cid config, and caches the found value. getCreativeId returns that
 * value, and clearData drops it.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Reads a Unity ad that came without a bid payload. Only its creative id can be found before
 * display, by the Unity cid config, in the mediator's ad; the content is read from the web view
 * once shown, so the format stays UNKNOWN.
 */
internal class NetworkAdContent(private val mediatorSdk: AdSdk) : AdDataExtractor<Any>() {

    private var creativeId: String? = null

    override fun getCreativeId() = creativeId.orEmpty()

    override fun getData(): Any? = null

    /**
     * Runs once per ad: a found id is kept until clearData.
     */
    override fun extractCreativeId(objectToSearchIn: Any?): String? {
        // An empty id counts as not found, so the search runs again.
        if (!creativeId.isNullOrEmpty()) return creativeId
        // A WeakReference is unwrapped. If that reference is cleared, the WeakReference object
        // itself becomes the search target.
        val ad = (objectToSearchIn as? WeakReference<*>)?.get() ?: objectToSearchIn ?: return null
        val cidConfig = (AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.UNITY, AdFormat.INTERSTITIAL) as? AdConfigBase2)?.cidConfig ?: return null
        // The found value is kept as its toString text. A null result keeps creativeId null, so
        // getCreativeId gives an empty string.
        creativeId = runSafely {
            ReflectionUtils3.findByKey(cidConfig.key, ad, cidConfig.getActualMd(mediatorSdk, AdFormat.INTERSTITIAL))
                ?.toString()
        }
        return creativeId
    }

    override fun clearData() {
        creativeId = null
    }
}
