/*
 * Tracks a Pangle ad served through a mediator, reading the creative id and network details from a
 * metadata extractor. For banners delivered as PAGBannerAd, onAdLoaded and getContainerView unwrap
 * the bannerView, and other objects are used as given. The ad unit, size and mediator SDK come
 * from mediatorExtraData. release clears the extractor's data after the base release.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

class PangleBannerTracker(
    private val mediatorExtraData: MediatorExtraData,
    private val nativeFormatClass: AdType,
    private val adFormat: AdFormat,
    private val metaDataExtractor: AdDataExtractor<Any>,
    classNameList: List<String>?,
    eventBus: EventBus
) : ForegroundAdBase(classNameList, eventBus), AdAdapter2 {

    /**
     * Ignores the searched object and returns whatever id the extractor captured in onAdLoaded.
     */
    override fun resolveAdId(objectToSearch: Any?): String = metaDataExtractor.getCreativeId()

    override fun onAdLoaded(view: Any?) {
        // Locking on the tracker means concurrent loads extract one at a time.
        synchronized(this) {
            val targetView = if (adFormat == AdFormat.BANNER && isBannerAd(view)) {
                (view as PAGBannerAd).bannerView
            } else {
                view
            }
            // The extractor reads the view now and keeps no reference to it.
            metaDataExtractor.extractCreativeId(targetView)
        }
    }

    private fun isBannerAd(view: Any?): Boolean =
        AdUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd") &&
                view is PAGBannerAd

    override fun getAdSdk(): AdSdk = AdSdk.PANGLE

    override fun getDataHolder(): AdDataHolder<*>? = getMetaDataExtractor()

    override fun getContainerView(): ViewGroup? {
        val adView = mediatorExtraData.getAdObject()
        // A ViewGroup ad object is returned as is. A banner wrapper yields its bannerView only if
        // that view is a ViewGroup. Anything else gives null.
        return when {
            adView is ViewGroup -> adView
            adFormat == AdFormat.BANNER && isBannerAd(adView) ->
                (adView as PAGBannerAd).bannerView as? ViewGroup
            else -> null
        }
    }

    override fun getAdUnitId(): String = mediatorExtraData.getAdUnitId()

    override fun getAdType(): AdType? = when (adFormat) {
        // Banner, interstitial and rewarded formats take their type from the extractor; any other
        // format falls back to nativeFormatClass.
        AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED -> getMetaDataExtractor().getNetworkDetails()
        else -> nativeFormatClass
    }

    /**
     * The size is always looked up for BANNER, whatever adFormat is.
     */
    override fun getAdSize(): AdSize = mediatorExtraData.getSizeConfig(AdFormat.BANNER)

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.getMediatorSdk()

    fun getMetaDataExtractor(): AdDataExtractor<Any> = metaDataExtractor

    override fun release() {
        super.release()
        metaDataExtractor.clearData()
    }
}
