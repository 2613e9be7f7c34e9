package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

/**
 * Finds the Pangle banner object; AdMob and MAX wrap it differently, so each uses its own config.
 */
internal class PangleBannerAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdViewImpl(): Nothing? = null

    override fun createAdapterImpl(): PangleBannerHandler = PangleBannerHandler(
        adNetworkParams,
    )

    override fun retrieveAdImpl(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.ADMOB -> loadPangleAdMobBanner()
        AdSdk.MAX -> loadPangleMaxBanner()
        else -> adNetworkParams.loadedAd
    }

    /**
     * Searches by class only, with the AdMob-specific config.
     */
    fun loadPangleAdMobBanner(): Any? {
        return if (isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            ReflectionUtils3.resolve(
                PAGBannerAd::class.java,
                adNetworkParams.loadedAd,
                getPangleBannerConfig().objectConfig.md,
            )
        } else null
    }

    /**
     * Same search as for AdMob, but driven by the MAX config.
     */
    fun loadPangleMaxBanner(): Any? {
        return if (isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            ReflectionUtils3.resolve(
                PAGBannerAd::class.java,
                adNetworkParams.loadedAd,
                getPangleBannerConfig().maxObjectConfig.md,
            )
        } else null
    }

    /**
     * A hard cast: a config of another type for Pangle banner throws.
     */
    fun getPangleBannerConfig(): PangleBannerConfig = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.PANGLE, AdFormat.BANNER) as PangleBannerConfig
}
