/*
 * Chooses which object stands for a loaded Facebook banner, based on the mediation SDK in the ad
 * network params. AdMob and GAM get a reflected banner view, MAX gets a native object or a
 * detached AdView, and other mediators get the loaded ad unchanged. Each reflective lookup reads
 * its depth from the banner config, which is fetched anew on every access. The MAX path writes
 * adNetworkParams.isLoaded before it reads facebookBannerView, and that property returns null
 * whenever the flag is set.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.facebook.ads.AdView
import com.facebook.ads.NativeAd

internal class FacebookBannerAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM -> facebookAdmobBannerView
            AdSdk.MAX              -> facebookNativeObject
            else                   -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): AdNetworkHandler? =
        AdapterFactory2().create(adNetworkParams)

    // ——— FACEBOOK LOGIC ———

    private val facebookBannerConfig: FacebookBannerConfig
        get() =
            AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER) as FacebookBannerConfig

    /**
     * Yields an AdView only while isLoaded is false. A view that ActivityUtils can trace to an
     * activity is dropped, and a missing depth falls back to 2.
     */
    private val facebookBannerView: AdView?
        get() = runSafely {
            if (adNetworkParams.isLoaded || !AdUtils.isClassAvailable("com.facebook.ads.AdView")) {
                null
            } else {
                ReflectionUtils3.resolve(
                    ReflectionId.FACEBOOK_NATIVE_OBJECT,
                    AdView::class.java,
                    adNetworkParams.loadedAd,
                    facebookBannerConfig.nativeObject.md ?: 2
                )?.let { fbView ->
                    if (ActivityUtils.findActivity(fbView) != null) null else fbView
                }
            }
        }

    private val facebookAdmobBannerView: Unit?
        get() = runSafely {
            if (AdUtils.isClassAvailable("com.facebook.ads.AdView")) {
                 ReflectionUtils3.resolve(
                    ReflectionId.FACEBOOK_BANNER_ADMOB_VIEW,
                    AdView::class.java,
                    adNetworkParams.loadedAd,
                    facebookBannerConfig.admobBannerView.md
                )
            }
        }

    private val facebookNativeObject: Any?
        get() = runSafely {
            // This must run before facebookBannerView is read: a native MAX ad sets isLoaded to
            // true, so the AdView lookup is skipped and the NativeAd branch is taken.
            adNetworkParams.isLoaded = (
                MaxAdHelper.isNativeAd(adNetworkParams.loadedAd)
            )

            facebookBannerView?.also {
                adNetworkParams.isLoaded = true
                return@runSafely it
            }

            // A non-native ad, or a missing NativeAd class, falls through to the raw loaded ad.
            if (adNetworkParams.isLoaded &&
                AdUtils.isClassAvailable("com.facebook.ads.NativeAd")
            ) {
                ReflectionUtils3.resolve(
                    ReflectionId.FACEBOOK_NATIVE_OBJECT,
                    NativeAd::class.java,
                    adNetworkParams.loadedAd,
                    facebookBannerConfig.nativeObject.md ?: 2
                )
            } else {
                adNetworkParams.loadedAd
            }
        }

    override fun createHandle(): Nothing? = null
}
