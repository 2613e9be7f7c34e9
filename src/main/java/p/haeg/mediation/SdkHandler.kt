/*
 * extractCreativeId finds the AdView and stores it in the single adView field, and the other
 * members read or clear that field. Every successful lookup replaces the previous view.
 */
package p.haeg.mediation

import com.facebook.ads.AdView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Reads a Facebook banner that is not a native ad: the Facebook AdView found in the mediator's
 * ad. It gives no JSON data, so such a banner gets the fallback handler.
 */
internal class SdkHandler(private val mediatorSdk: AdSdk) : AdDataExtractor<Any>() {

    private var adView: AdView? = null

    override fun extractCreativeId(objectToSearchIn: Any?): String? {
        // A WeakReference is unwrapped first. A null input or a cleared reference returns null and
        // leaves adView as it was.
        val ad = (if (objectToSearchIn is WeakReference<*>) objectToSearchIn.get() else objectToSearchIn) ?: return null
        if (!AdUtils.isClassAvailable("com.facebook.ads.AdView")) return null
        val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER) as? FacebookBannerConfig
        // An AdView passed directly is used as is. Otherwise reflection looks for one inside the
        // ad at the depth from the banner config, with a null depth when that config is missing or
        // of another type.
        adView = ad as? AdView ?: ReflectionUtils3.resolve(
            ReflectionId.FACEBOOK_NATIVE_OBJECT,
            AdView::class.java,
            ad,
            config?.nativeObject?.getActualMd(mediatorSdk, AdFormat.BANNER)
        )
        // The result is always the empty string from getCreativeId, whether or not a view was
        // found; the placement id is reached only through getSecondaryCreativeId.
        return getCreativeId()
    }

    /** The placement id of the Facebook AdView; null before one is found. */
    fun getSecondaryCreativeId(): String? = adView?.placementId

    /** The banner view holds no creative id of its own. */
    override fun getCreativeId(): String = ""

    override fun getData(): Any? = adView

    override fun clearData() {
        adView = null
    }
}
