/*
 * Resolves the native ad object behind a banner ad network adapter. When the mediator is MAX,
 * getAdObject goes to loadAdMobAd, which uses reflection to look for an AdMob NativeAd in the
 * loaded ad and then falls back to a NativeCustomFormatAd. Both lookups use a media index read
 * from the AdMob banner adapter's generic config details. For any other mediator, and on every
 * failure or missing class, the loaded ad is returned unchanged.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class AdMobNativeAdapter2(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {
    override fun createHandle(): Any? {
        return null
    }

    override fun createAdapter(): AdNetworkHandler? {
        // Delegates to BannerAdapterFactory with the same params this adapter holds.
        return BannerAdapterFactory().create(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk

        return when (mediatorSdk) {
            AdSdk.MAX -> loadAdMobAd()

            else -> adNetworkParams.loadedAd
        }
    }

    fun loadAdMobAd(): Any? {
        return try {
            // isLoaded is overwritten on every call with whether MaxAdHelper treats the loaded ad
            // as native, and both branches below depend on it.
            adNetworkParams.isLoaded = (
                MaxAdHelper.isNativeAd(
                    adNetworkParams.loadedAd
                )
            )
            val genericConfigDetails = findAdMobBanner()?.genericDetails
            // 2 is used when no AdMob banner adapter is registered or its md value is null.
            val imageType = genericConfigDetails?.md ?: 2

            if (adNetworkParams.isLoaded && isClassAvailable("com.google.android.gms.ads.nativead.NativeAd")) {
                val nativeAd = getNativeAd(imageType)

                // A null NativeAd result falls through to the custom-format lookup with the same
                // index.
                if (nativeAd == null) getNativeCustomFormatAd(imageType) else nativeAd
            } else if (adNetworkParams.isLoaded && isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd")) {
                getNativeCustomFormatAd(imageType)
            } else {
                adNetworkParams.loadedAd
            }
        } catch (ignore: Exception) {
            adNetworkParams.loadedAd
        }
    }

    fun findAdMobBanner(): AdMobBannerAd? {
        val defaultInstance = AdConfigManager.getDefaultInstance()
        val adapter = defaultInstance.getAdapter(AdSdk.ADMOB, AdFormat.BANNER)
        // Returns null when the registered adapter has a different type.
        return if (adapter is AdMobBannerAd) adapter else null
    }

    fun getNativeAd(mediaIndex: Int): NativeAd? {
        val result = ReflectionUtils3.resolve(ReflectionId.ADMOB_BANNER_NATIVE_OBJECT, NativeAd::class.java, adNetworkParams.loadedAd, mediaIndex)
        return result
    }

    fun getNativeCustomFormatAd(mediaIndex: Int): NativeCustomFormatAd? {
        val result = ReflectionUtils3.resolve(ReflectionId.ADMOB_BANNER_CUSTOM_FORMAT_NATIVE_OBJECT, NativeCustomFormatAd::class.java, adNetworkParams.loadedAd, mediaIndex)
        return result
    }

    fun isClassAvailable(className: String): Boolean {
        return AdUtils.isClassAvailable(className)
    }

}
