/*
 * Supplies the ad object for a Yandex banner. When the mediator is ADMOB, GAM or MAX, it tries to
 * pull a BannerAdView out of the loaded ad by reflection; otherwise it returns the loaded ad
 * unchanged. Handler creation goes to YandexAdapterFactory, and no handle is ever created.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdView

internal class YandexBannerAdapter(
    override val adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler? {
        return YandexAdapterFactory().create(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX -> {
                val yandexStructureData = createBannerView()
                yandexStructureData
            }

            else -> adNetworkParams.loadedAd
        }
    }

    override fun createHandle(): Nothing? {
        return null
    }

    /**
     * Returns null when the Yandex banner class is missing; when reflection finds no BannerAdView,
     * the loaded ad itself is returned, so callers may get an object of another type.
     */
    fun createBannerView(): Any? {
        if (!AdUtils.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")) return null
        // The hard cast throws if the configured Yandex banner adapter is not a BannerAdConfig.
        val adConfig = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.YANDEX, AdFormat.BANNER) as BannerAdConfig
        val reflectionId = ReflectionId.YANDEX_BANNER_STRUCTURE_DATA
        val loadedAd = adNetworkParams.loadedAd
        val classesMd = adConfig.getConfig().md
        val bannerAdView =
            ReflectionUtils3.resolve(
                refId = reflectionId,
                targetClassToCast = BannerAdView::class.java,
                classFromWhichToExtract = loadedAd,
                md = classesMd
            ) as BannerAdView?
        return bannerAdView ?: adNetworkParams.loadedAd
    }

}
