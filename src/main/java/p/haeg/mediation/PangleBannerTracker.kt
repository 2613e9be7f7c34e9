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

    override fun findAdId(objectToSearch: Any?): String = metaDataExtractor.getAdId()

    override fun onAdLoaded(view: Any?) {
        synchronized(this) {
            // For banners, the PAGBannerAd wrapper is unwrapped to its banner view; other formats
            // keep the object given.
            val targetView = if (adFormat == AdFormat.BANNER && isBannerAd(view)) {
                (view as PAGBannerAd).bannerView
            } else {
                view
            }
            // Held weakly so the extractor does not keep the ad view alive.
            metaDataExtractor.setAdView(WeakReference(targetView))
        }
    }

    /**
     * The class check runs first so the type test is never reached when the Pangle banner class is
     * absent.
     */
    private fun isBannerAd(view: Any?): Boolean =
        AdUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd") &&
                view is PAGBannerAd

    override fun getAdSdk(): AdSdk = AdSdk.PANGLE

    override fun refreshData() {
        getMetaDataExtractor().refresh()
    }

    override fun getMetaData(): AdMetaData? = getMetaDataExtractor().getMetaData()

    override fun getAdContainer(): ViewGroup? {
        val adView = mediatorExtraData.getAdObject()
        // A plain ViewGroup wins; a banner wrapper yields its view only when that view is a
        // ViewGroup, else null.
        return when {
            adView is ViewGroup -> adView
            adFormat == AdFormat.BANNER && isBannerAd(adView) ->
                (adView as PAGBannerAd).bannerView as? ViewGroup
            else -> null
        }
    }

    override fun getAdUnitId(): String = mediatorExtraData.getAdUnitId()

    override fun getNativeAdContent(): Nothing? = null

    /**
     * Full-screen and banner formats take the format from the extractor; others use the one passed
     * in.
     */
    override fun getNativeFormat(): AdType? = when (adFormat) {
        AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED -> getMetaDataExtractor().getNativeFormat()
        else -> nativeFormatClass
    }

    override fun getAdEventBus(): Nothing? = null

    override fun getInteractionDelegate(): Nothing? = null

    override fun getNetworkName(): String? = mediatorExtraData.getNetworkName()

    /**
     * Size is always asked for as a banner, whatever the format.
     */
    override fun getAdSize(): AdSize = mediatorExtraData.getAdSize(AdFormat.BANNER)

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.getMediatorSdk()

    override fun getMetaDataExtractor(): AdDataExtractor<Any> = metaDataExtractor

    override fun releaseResources() {
        super.releaseResources()
        // Base resources are released before the extractor is cleared.
        metaDataExtractor.clear()
    }

    override fun getAdProvider(): Nothing? = null
}
