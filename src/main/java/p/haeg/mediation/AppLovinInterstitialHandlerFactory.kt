package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Builds the AppLovin interstitial handler that fits the loaded ad's creative: an ad that holds a
 * VAST document gets the VAST handler, any other the web handler.
 */
class AppLovinInterstitialHandlerFactory {

    fun createHandler(adNetworkParams: AdNetworkParams): AdNetworkHandler =
        if (holdsVast(adNetworkParams.loadedAd)) {
            InterstitialVastAdapter(adNetworkParams)
        } else {
            AppLovinInterstitialAdapter2(adNetworkParams)
        }

    /**
     * Searches the ad's fields, down to the configured VAST depth, for a string with a VAST tag.
     */
    private fun holdsVast(loadedAd: Any?): Boolean {
        val config = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL) as? AdNetworkConfigs
        return runSafely {
            ReflectionUtils3.search(ReflectionId.UNCACHEABLE, loadedAd, config?.dataConfig?.vastMD ?: 0) { _, _, value ->
                value is String && value.contains("<VAST")
            } != null
        } == true
    }
}
