/*
 * Rewarded handler whose network handler comes from YandexRewardedAdapterFactory; it has no
 * handle. getAdObject unwraps a Yandex RewardedAd by reflection when the mediator SDK is one of
 * the five listed. Any other mediator uses loadedAd as it is.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.rewarded.RewardedAd

class RewardedAdapter(override val adNetworkParams: AdNetworkParams): AdNetworkAdapter() {
    override fun createAdapter(): AdNetworkHandler? {
        return YandexRewardedAdapterFactory().create(adNetworkParams)
    }

    override fun createHandle(): Any? {
        return null
    }

    override fun getAdObject(): Any? {
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> return getRewardedAd()
            else -> {
                return adNetworkParams.loadedAd
            }
        }
    }

    fun getRewardedAd(): Any? {
        // Returns null when the RewardedAd class is absent. Otherwise the lookup uses the config's
        // md value, and falls back to loadedAd when resolve yields null.
        if (!AdUtils.isClassAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) return null
        val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.YANDEX, AdFormat.REWARDED) as YandexRewardedConfig
        return ReflectionUtils3.resolve(ReflectionId.YANDEX_REWARDED_OBJECT, RewardedAd::class.java, adNetworkParams.loadedAd, config.config.md) ?: adNetworkParams.loadedAd
    }
}
