/*
 * Resolves a PAGBannerAd for Pangle banners mediated by ADMOB or MAX, taking the value from the
 * googleObject or maxObject entry of the Pangle banner config respectively. Other mediators get
 * the loaded ad unchanged. Both load paths return null when the PAGBannerAd class is absent.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

internal class PangleBannerAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createHandle(): Nothing? = null

    override fun createAdapter(): PangleBannerAdapter2 = PangleBannerAdapter2(
        adNetworkParams,
    )

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.ADMOB -> loadPangleAdMobBanner()
        AdSdk.MAX -> loadPangleMaxBanner()
        else -> adNetworkParams.loadedAd
    }

    fun loadPangleAdMobBanner(): Any? {
        return if (AdUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            // Unlike the other adapters' calls, this resolve call takes no ReflectionId.
            ReflectionUtils3.resolve(
                PAGBannerAd::class.java,
                adNetworkParams.loadedAd,
                getPangleBannerConfig().googleObject.md,
            )
        } else null
    }

    fun loadPangleMaxBanner(): Any? {
        return if (AdUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            ReflectionUtils3.resolve(
                PAGBannerAd::class.java,
                adNetworkParams.loadedAd,
                getPangleBannerConfig().maxObject.md,
            )
        } else null
    }

    /**
     * The cast is not a safe cast, so a missing or differently typed banner config throws here,
     * inside either load path.
     */
    fun getPangleBannerConfig(): BannerConfig = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.PANGLE, AdFormat.BANNER) as BannerConfig
}
