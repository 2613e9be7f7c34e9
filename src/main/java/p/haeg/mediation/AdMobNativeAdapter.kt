/*
 * Adapts a loaded AdMob native ad to the network adapter base, creating its handler through
 * BannerAdapterFactory. Under MAX mediation, the loaded object is first checked as a native ad. If
 * it is one, a NativeAd, or else a NativeCustomFormatAd, is pulled out of it by reflection. Other
 * mediators get the loaded object unchanged, and any exception during the MAX path also returns
 * the raw loaded ad.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class AdMobNativeAdapter(
    override val adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler = BannerAdapterFactory().create(adNetworkParams)

    override fun getAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> loadNativeAdOrFallback()
            else -> adNetworkParams.loadedAd
        }

    override fun createHandle(): Any? = null

    fun isClassPresent(className: String): Boolean {
        return AdUtils.isClassAvailable(className)
    }

    fun loadNativeAdOrFallback(): Any? {
        try {
            val isNativeBinary: Boolean = MaxAdHelper.isNativeAd(adNetworkParams.loadedAd)
            // This writes the native check into the shared params, so isLoaded becomes false for a
            // MAX ad that is not native, and the raw ad is returned.
            adNetworkParams.isLoaded = isNativeBinary
            // md comes from the generic config of the GAM banner adapter and is 2 when that config
            // or value is missing.
            val md: Int = getAdMobConfig()?.genericConfig?.md ?: 2

            val adObject = when {
                adNetworkParams.isLoaded && isClassPresent("com.google.android.gms.ads.nativead.NativeAd") -> {
                    // If the NativeAd lookup returns null, the custom format lookup is tried next,
                    // and both may yield null.
                    loadNativeAd(md) ?: loadCustomFormatNativeAd(md)
                }

                // Since isLoaded was already true above, this branch is reached only when the
                // NativeAd class is absent but the custom format class exists.
                adNetworkParams.isLoaded && isClassPresent("com.google.android.gms.ads.nativead.NativeCustomFormatAd") -> loadCustomFormatNativeAd(
                    md
                )

                else -> adNetworkParams.loadedAd
            }

            return adObject
        } catch (e: Exception) {
            return adNetworkParams.loadedAd
        }
    }

    fun loadNativeAd(md: Int): NativeAd? = ReflectionUtils3.resolve(
        refId = ReflectionId.ADMOB_BANNER_NATIVE_OBJECT,
        targetClassToCast = NativeAd::class.java,
        classFromWhichToExtract = adNetworkParams.loadedAd,
        md = md
    )

    fun loadCustomFormatNativeAd(md: Int): NativeCustomFormatAd? = ReflectionUtils3.resolve(
        refId = ReflectionId.ADMOB_BANNER_CUSTOM_FORMAT_NATIVE_OBJECT,
        targetClassToCast = NativeCustomFormatAd::class.java,
        classFromWhichToExtract = adNetworkParams.loadedAd,
        md = md
    )

    fun getAdMobConfig(): AdResolver? {
        val setup = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.GAM, AdFormat.BANNER)
        // The as? cast gives null when the GAM banner config is not an AdResolver.
        return setup as? AdResolver
    }
}
