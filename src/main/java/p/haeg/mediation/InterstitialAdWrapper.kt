/*
 * Supplies the Bigo interstitial for an ad that a mediator loaded, and builds its handler through
 * BigoAdapterFactory. Under AdMob, GAM, AdMost or Gravite, the Bigo InterstitialAd is resolved
 * straight from the loaded ad. Under MAX, the interstitial bid response is first stored on the
 * shared parameters and the ad is then resolved the same way. Any other mediator gets the loaded
 * ad unchanged.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.InterstitialAd

class InterstitialAdWrapper(private val adParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun getAdObject(): Any? {
        return when (getParams().mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                createBigoInterstitial()
            }
            AdSdk.MAX -> {
                prepareBigoInterstitial()
            }
            else -> getParams().loadedAd
        }
    }

    override val adNetworkParams: AdNetworkParams get() = adParams

    fun getParams(): AdNetworkParams {
        return adParams
    }

    override fun createAdapter(): AdNetworkHandler {
        return BigoAdapterFactory().create(getParams())
    }

    override fun createHandle(): Void? {
        return null
    }

    fun createBigoInterstitial(): Any? {
        // Both paths return null when the Bigo InterstitialAd class is absent, and both pass the
        // Bigo interstitial config's obj md to the resolver.
        return if (AdUtils.isClassAvailable("sg.bigo.ads.api.InterstitialAd")) {
            val config = AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL) as InterstitialAdConfig2
            val reflectionId = ReflectionId.BIGO_INTERSTITIAL_OBJECT
            ReflectionUtils3.resolve(
                reflectionId,
                InterstitialAd::class.java,
                getParams().loadedAd,
                config.obj.md
            )
        } else {
            null
        }
    }

    fun prepareBigoInterstitial(): Any? {
        if (!AdUtils.isClassAvailable("sg.bigo.ads.api.InterstitialAd")) {
            return null
        }

        val wrappedAd = MaxAdHelper.getBidResponseForFormat(
            getParams().loadedAd,
            AdFormat.INTERSTITIAL
        )
        // These two lines change the shared AdNetworkParams: adFlag records whether MAX returned a
        // bid response, and mediatedAd holds that response, null included. Later readers see this
        // outcome even if the resolve below returns null.
        getParams().adFlag = wrappedAd != null
        getParams().mediatedAd = wrappedAd

        val config = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL) as InterstitialAdConfig2
        val reflectionId = ReflectionId.BIGO_INTERSTITIAL_OBJECT
        return ReflectionUtils3.resolve(
            reflectionId,
            InterstitialAd::class.java,
            getParams().loadedAd,
            config.obj.md
        )
    }

}
