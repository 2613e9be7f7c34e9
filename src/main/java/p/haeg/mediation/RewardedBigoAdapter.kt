/*
 * Supplies the Bigo rewarded ad object for the mediator that loaded it. MAX prepares params
 * through NativeAdHelper and then resolves. AdMob, GAM, AdMost and Gravite resolve a RewardVideoAd
 * from the loaded ad by reflection. Every other mediator gets loadedAd unchanged. Both resolve
 * paths read the Bigo rewarded config from AdConfigManager. When the Bigo class is missing they
 * log a severe error and return null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.RewardVideoAd

class RewardedBigoAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter() {

    override val adNetworkParams: AdNetworkParams

    init {
        this.adNetworkParams = adNetworkParams
    }

    override fun getAdObject(): Any? {
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> {
                return createBigoRewardedObjectWithAuth()
            }

            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                return createBigoRewardedObject()
            }

            else -> {
                return adNetworkParams.loadedAd
            }
        }
    }

    override fun createAdapter(): AdNetworkHandler {
        return BigoRewardedAdapter(adNetworkParams)
    }

    override fun createHandle(): Void? {
        return null
    }

    /**
     * Passes reflection id BIGO_REWARDED_OBJECT, the loaded ad and adapter.obj.md to
     * ReflectionUtils3.resolve.
     */
    fun createBigoRewardedObject(): Any? {
        var adData: Any? = null
        if (AdUtils.isClassAvailable("sg.bigo.ads.api.RewardVideoAd")) {
            val adapter =
                AdConfigManager.getDefaultInstance()
                    .getAdapter(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
            adData = ReflectionUtils3.resolve(
                ReflectionId.BIGO_REWARDED_OBJECT,
                RewardVideoAd::class.java,
                adNetworkParams.loadedAd,
                adapter.obj.md
            )
        } else {
            ErrorLogger.logSevere("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
        }
        return adData
    }

    /**
     * Same resolution as createBigoRewardedObject, but NativeAdHelper.prepare runs first, even
     * when the Bigo class is missing.
     */
    fun createBigoRewardedObjectWithAuth(): Any? {
        NativeAdHelper.prepare(adNetworkParams)
        if (AdUtils.isClassAvailable("sg.bigo.ads.api.RewardVideoAd")) {
            val ad =
                AdConfigManager.getDefaultInstance()
                    .getAdapter(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
            return ReflectionUtils3.resolve(
                ReflectionId.BIGO_REWARDED_OBJECT,
                RewardVideoAd::class.java,
                adNetworkParams.loadedAd,
                ad.obj.md
            )
        } else {
            ErrorLogger.logSevere("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }
    }
}
