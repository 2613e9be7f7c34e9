/*
 * Supplies the ad object to inspect for InMobi native ads. Under the MAX mediator it records
 * whether MAX loaded a native ad and, if so and the InMobi SDK is present, resolves an
 * InMobiNative from the loaded ad using the native config value. In every other case the loaded ad
 * is returned unchanged. Handlers come from InMobiNativeHandlerFactory, and no handle is created.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative

internal class InMobiNativeAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createHandle(): Nothing? = null

    override fun createAdapter(): AdNetworkHandler = InMobiNativeHandlerFactory().createAdapter(adNetworkParams)

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.MAX -> loadNativeBanner()
        else -> adNetworkParams.loadedAd
    }

    fun loadNativeBanner(): Any? =
        runSafely {
            // Records first whether MAX loaded a native ad, which the search below requires.
            adNetworkParams.isLoaded = MaxAdHelper.isNativeAd(adNetworkParams.loadedAd)
            if (adNetworkParams.isLoaded && AdUtils.isClassAvailable("com.inmobi.ads.InMobiNative")) {
                ReflectionUtils3.resolve(
                    ReflectionId.INMOBI_NATIVE_BANNER_OBJECT,
                    InMobiNative::class.java,
                    adNetworkParams.loadedAd,
                    this@InMobiNativeAdapter.findNativeConfig()?.config?.md ?: 0
                )
            } else adNetworkParams.loadedAd
        }

    /**
     * Gives null when the stored adapter config is not a NativeAdConfigHolder.
     */
    private fun findNativeConfig() = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.INMOBI, AdFormat.NATIVE) as? NativeAdConfigHolder
}
