/*
 * Supplies the AppLovin banner object. Under MAX mediation it resolves an AppLovinAdView from the
 * loaded ad by reflection. Every other mediator gets the loaded ad as is. Network-specific
 * handling is delegated to a new AppLovinBannerNetworkAdapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.adview.AppLovinAdView

class AppLovinBannerAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {
    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> getAppLovinBannerObject()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): AppLovinBannerNetworkAdapter? {
        return AppLovinBannerNetworkAdapter(adNetworkParams)
    }

    override fun createHandle(): Void? {
        return null
    }

    private fun getAppLovinBannerObject(): Any? {
        // Unlike the other mediators, MAX banners yield null rather than the loaded ad when the
        // AppLovin SDK is absent.
        if (!AdUtils.isClassAvailable("com.applovin.adview.AppLovinAdView")) {
            return null
        }
        val bannerConfig = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER) as BannerConfigHolder
        val md = bannerConfig.maxAdViewConfig.md
        return ReflectionUtils3.resolve(
            ReflectionId.APPLOVIN_BANNER_OBJECT,
            AppLovinAdView::class.java,
            adNetworkParams.loadedAd,
            md
        )
    }

}
