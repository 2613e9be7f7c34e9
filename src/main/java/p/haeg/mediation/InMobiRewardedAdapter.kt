/*
 * Finds the InMobi interstitial behind a rewarded ad that was loaded through a mediator. The
 * mediator decides the route. MESON, MAX, ADMOST and GRAVITE supply an object from which the
 * interstitial is resolved by reflection. AdMob and GAM need two reflection hops, through a
 * listener. Any other mediator passes the loaded ad through unchanged. Reflection depths come from
 * the InMobi rewarded config and default to 0.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

internal class InMobiRewardedAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MESON, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                wrapInterstitial()
            }

            AdSdk.ADMOB, AdSdk.GAM -> {
                wrapInterstitialListener()
            }

            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): AdInstanceWrapper {
        return (AdInstanceWrapper(adNetworkParams))
    }

    override fun createHandle() = null

    /**
     * Returns null when no config is found or when the config is not an InMobiConfig.
     */
    private fun getInMobiConfig(): InMobiConfig? {
        return AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.INMOBI,
            AdFormat.REWARDED,
        )?.let {
            if (it is InMobiConfig) {
                return it
            } else null
        }
    }

    private fun wrapInterstitial(): Any? {
        // Class availability is checked before the InMobi type is used in an is-check or cast.
        return if (AdUtils.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            // An ad that already is the interstitial is returned without any reflection.
            if (adNetworkParams.loadedAd is InMobiInterstitial) {
                return adNetworkParams.loadedAd
            }
            ReflectionUtils3.resolve(
                refId = ReflectionId.INMOBI_REWARDED_OBJECT,
                targetClassToCast = InMobiInterstitial::class.java,
                adNetworkParams.loadedAd,
                md = getInMobiConfig()?.obj?.md ?: 0
            )
        } else {
            null
        }
    }

    private fun wrapInterstitialListener(): InMobiInterstitial? {
        if (AdUtils.isClassAvailable("com.inmobi.ads.listeners.InterstitialAdEventListener") &&
            AdUtils.isClassAvailable("com.inmobi.ads.InMobiInterstitial")
        ) {
            // This shortcut skips both reflection hops.
            if (adNetworkParams.loadedAd is InMobiInterstitial) {
                return adNetworkParams.loadedAd as InMobiInterstitial
            }

            // The first hop resolves the listener from the loaded ad using the adMobConfig depth.
            // The second hop resolves the interstitial from that listener using the obj depth.
            // Without a config, the method returns null.
            getInMobiConfig()?.let {
                val originalListener = ReflectionUtils3.resolve(
                    refId = ReflectionId.INMOBI_REWARDED_MIDDLE_OBJECT,
                    targetClassToCast = InterstitialAdEventListener::class.java,
                    adNetworkParams.loadedAd,
                    md = it.adMobConfig.md ?: 0,
                )
                return ReflectionUtils3.resolve(
                    refId = ReflectionId.INMOBI_INTERSTITIAL_OBJECT,
                    targetClassToCast = InMobiInterstitial::class.java,
                    classFromWhichToExtract = originalListener,
                    md = it.obj?.md ?: 0,
                ) as? InMobiInterstitial
            }
        }

        // Reached when either InMobi class is missing or when no config is found.
        return null
    }
}
