package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative

/**
 * Resolves the InMobi native ad object from what the mediator loaded.
 */
internal class InMobiNativeAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdViewImpl(): Nothing? = null

    override fun createAdapterImpl(): AdNetworkHandler = InMobiNativeHandlerFactory().createAdapter(adNetworkParams)

    /**
     * Only MAX wraps the ad and needs a search; other mediators hand over the ad directly.
     */
    override fun retrieveAdImpl(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.MAX -> loadNativeBanner()
        else -> adNetworkParams.loadedAd
    }

    fun loadNativeBanner(): Any? =
        runSafely {
            // Unwraps first, and writes the result back so later steps use the unwrapped object.
            adNetworkParams.loadedAd = AdObjectExtractor.extract(adNetworkParams.loadedAd)
            // The search runs only when the InMobi class is on the classpath; otherwise the
            // unwrapped ad is returned.
            if (adNetworkParams.isParamsSupported() && isClassAvailable("com.inmobi.ads.InMobiNative")) {
                ReflectionUtils3.resolve(
                    ReflectionId.INMOBI_NATIVE_BANNER_OBJECT,
                    InMobiNative::class.java,
                    adNetworkParams.loadedAd,
                    this@InMobiNativeAdapter.findNativeConfig()?.configModel?.md ?: 0
                )
            } else adNetworkParams.loadedAd
        }

    private fun findNativeConfig() = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.INMOBI, AdFormat.NATIVE) as? NativeAdConfigHolder
}
