/*
 * createAdapter builds a BigoBannerAdNetwork from the same params, and no handle object is made.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.Ad

/**
 * Finds the Bigo banner ad: AdMob, GAM, AdMost and Gravite hold it inside their own ad, other
 * mediators hand it over as the loaded ad.
 */
class BigoBannerAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler = BigoBannerAdNetwork(adNetworkParams)

    override fun createHandle(): Void? = null

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> findBigoBanner()
        else -> adNetworkParams.loadedAd
    }

    /**
     * Null when the Bigo SDK is absent or no Bigo ad is found within the configured depth.
     */
    private fun findBigoBanner(): Any? {
        // The class is checked by name before Ad::class.java is touched, so an app without the
        // Bigo SDK gets null instead of a class-loading error.
        if (!AdUtils.isClassAvailable("sg.bigo.ads.api.Ad")) return null
        val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.BIGO_ADS, AdFormat.BANNER) as? BannerConfig2
        // The search depth comes from the obj section of the banner config; a missing config
        // passes a null depth.
        return ReflectionUtils3.resolve(Ad::class.java, adNetworkParams.loadedAd, config?.obj?.md)
    }
}
