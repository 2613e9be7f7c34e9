/*
 * Supplies the banner object for myTarget ads. Under MAX, AdMob or GAM mediation it pulls a
 * MyTargetView out of the loaded ad by reflection, using the configured myTarget banner settings.
 * Under any other mediator it returns the loaded ad as is. It builds a BannerAdNetworkAdapter and
 * provides no handle.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView

class MyTargetBannerNetwork(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> createMyTargetBanner()
            AdSdk.ADMOB, AdSdk.GAM -> createMyTargetBanner()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): BannerAdNetworkAdapter {
        return BannerAdNetworkAdapter(adNetworkParams)
    }

    override fun createHandle(): Nothing? {
        return null
    }

    private fun createMyTargetBanner(): Any? {
        // The class is checked by name first, so when the myTarget SDK is not present the result
        // is null.
        return if (AdUtils.isClassAvailable("com.my.target.ads.MyTargetView")) {
            // Precondition: the registered myTarget banner config must be a MyTargetBannerConfig,
            // because the hard cast throws otherwise.
            val myTargetAdapter = (AdConfigManager.getDefaultInstance().getAdapter(
                AdSdk.MYTARGET,
                AdFormat.BANNER
            ) as MyTargetBannerConfig)

            ReflectionUtils3.resolve(
                ReflectionId.MYTARGET_BANNER_OBJECT,
                MyTargetView::class.java,
                adNetworkParams.loadedAd,
                myTargetAdapter.obj.md
            )
        } else {
            null
        }
    }
}
