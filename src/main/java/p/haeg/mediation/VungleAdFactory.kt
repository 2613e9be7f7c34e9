/*
 * Resolves a Vungle BaseAd from an ad object by reflection, using lookup details from the Vungle
 * config for the given format.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd

internal object VungleAdFactory {
    /**
     * Returns null when the Vungle BaseAd class is absent. A missing config, or one without obj,
     * falls back to 0 as the lookup value.
     */
    fun createVungleAd(ad: Any?, adFormat: AdFormat, reflectionId : ReflectionId) = if (AdUtils.isClassAvailable("com.vungle.ads.BaseAd")) {
        val vungleConfig = getVungleConfig(adFormat)
        val config = vungleConfig?.obj?.md ?: 0
        ReflectionUtils3.resolve(
            reflectionId,
            BaseAd::class.java,
            ad,
            config
        )
    } else null


    fun getVungleConfig(adFormat: AdFormat): AdNetworkConfigBase? {
        return AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.VUNGLE,
            adFormat
        ) as? AdNetworkConfigBase
    }

}
