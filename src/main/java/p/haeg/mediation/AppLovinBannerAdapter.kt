package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.adview.AppLovinAdView

class AppLovinBannerAdapter(private val adNetworkParams: AdNetworkParams) : AdLoadResult2() {
    override fun getAdNetworkParams(): AdNetworkParams? {
        return adNetworkParams
    }

    override fun resolveAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            // Only MAX-mediated banners need reflection to reach the AppLovinAdView; others
            // already hold the ad.
            AdSdk.MAX -> getAppLovinBannerObject()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): AppLovinBannerNetworkAdapter? {
        return AppLovinBannerNetworkAdapter(adNetworkParams)
    }

    override fun getAdListener(): Void? {
        return null
    }

    private fun getAppLovinBannerObject(): Any? {
        // Returns null, not the loaded ad, when the AppLovin SDK is absent.
        if (!AdUtils.isClassAvailable("com.applovin.adview.AppLovinAdView")) {
            return null
        }
        // Hard cast: throws if the APPLOVIN banner config is missing or of another type.
        val bannerConfig = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER) as ApplovinBannerConfig
        val md = bannerConfig.maxAdViewConfig.md
        return ReflectionUtils3.resolve(
            ReflectionId.APPLOVIN_BANNER_OBJECT,
            AppLovinAdView::class.java,
            adNetworkParams.loadedAd,
            md
        )
    }

}
