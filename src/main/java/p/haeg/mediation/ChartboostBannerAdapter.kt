/*
 * Extracts a Chartboost banner from an ad that a mediator loaded. getAdObject chooses the
 * extraction by mediator: for AdMob it looks for a Chartboost Banner, for GAM a FrameLayout, and
 * for any other mediator it returns the loaded ad itself. Each extraction passes the loaded ad and
 * an md value from the Chartboost banner config, which getBannerConfig fetches, to
 * ReflectionUtils3.resolve.
 */
package p.haeg.mediation

import android.widget.FrameLayout
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.chartboost.sdk.ads.Banner
import com.google.android.gms.ads.mediation.Adapter

class ChartboostBannerAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun getAdObject(): Any? {
        return when (getParams().mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB -> {
                createAdmobBanner()
            }
            AdSdk.GAM -> {
                createGamBanner()
            }
            else -> getParams().loadedAd
        }
    }

    fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): AdNetworkHandler {
        return ChartboostBannerHelper(getParams())
    }

    override fun createHandle(): Void? {
        return null
    }

    fun createAdmobBanner(): Any? {
        // Returns null without touching the loaded ad when the Chartboost Banner class is not on
        // the classpath.
        return if (AdUtils.isClassAvailable("com.chartboost.sdk.ads.Banner")) {
            var chartboostBanner : Banner? = ReflectionUtils3.resolve(
                Banner::class.java, getParams().loadedAd, getBannerConfig().getBanner().getMd()
            )

            // Fall back to reaching the banner through the AdMob adapter object
            if (chartboostBanner == null) {
                // The second attempt has two steps: it resolves an AdMob Adapter object from the
                // loaded ad, then resolves the Banner from whatever that step returned, using the
                // GAM banner md.
                chartboostBanner = ReflectionUtils3.resolve(
                    ReflectionId.CHARTBOOST_BANNER_ADMOB_DATA_OBJ, Adapter::class.java,
                    getParams().loadedAd, getBannerConfig().getAdmobBanner().getMd()
                ).let {
                    ReflectionUtils3.resolve(
                        Banner::class.java, it, getBannerConfig().getGamBanner().getMd()
                    )
                }
            }
            return chartboostBanner
        } else {
            null
        }
    }

    fun createGamBanner(): Any? {
        return ReflectionUtils3.resolve(
            FrameLayout::class.java, getParams().loadedAd, getBannerConfig().getContainerConfig().getMd()
        )
    }

    /**
     * The cast fails with ClassCastException if the engine returns a config of another type for
     * Chartboost banners.
     */
    fun getBannerConfig(): AdNetworkConfig6 {
        return AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.CHARTBOOST,
            AdFormat.BANNER
        ) as AdNetworkConfig6
    }

}
