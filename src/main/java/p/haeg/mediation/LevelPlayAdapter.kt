/*
 * Picks the ad object behind a rewarded ad by mediator: GAM, ADMOB, MAX, GRAVITE and ADMOST
 * resolve a Moloco FullscreenAd from the loaded ad, while LEVELPLAY and IRONSOURCE look for a
 * bidding ad and then for a successfully loaded Moloco rewarded entry. Other mediators get the
 * loaded ad as is. The LevelPlay path writes adFlag and mediatedAd into the shared
 * adNetworkParams, which are also handed to the handler built by MolocoRewardedHandlerFactory.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.moloco.sdk.publisher.FullscreenAd
import com.unity3d.mediation.LevelPlayAdInfo

internal class LevelPlayAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createHandle(): Nothing? = null

    override fun createAdapter(): AdNetworkHandler = MolocoRewardedHandlerFactory().createAdapter(
        adNetworkParams
    )

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.GAM, AdSdk.ADMOB, AdSdk.MAX, AdSdk.GRAVITE, AdSdk.ADMOST -> loadMolocoRewarded()
        AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> loadLevelPlayAd()
        else -> adNetworkParams.loadedAd
    }

    fun loadLevelPlayAd(): Any? {
        // adFlag records whether the loaded ad is a bidding ad; mediatedAd becomes the server data
        // whose adUnitId equals the mediator's ad unit id.
        return if (LevelPlayAdHelper.isBiddingAd(adNetworkParams.loadedAd)) {
            adNetworkParams.adFlag = true
            adNetworkParams.mediatedAd =
                LevelPlayAdHelper.findServerDataByPredicate(
                    adNetworkParams.loadedAd,
                    "adUnitId",
                ) { it == adNetworkParams.mediatorExtraData.adUnitId }
            getLevelPlayAd()
        } else {
            // Non-bidding ads yield no object and reset the flag, so a value from an earlier call
            // does not remain.
            adNetworkParams.adFlag = false
            null
        }
    }

    fun getLevelPlayAd(): Any? {
        val laInfo: LevelPlayAdInfo? = LevelPlayAdHelper.toLevelPlayAdInfo(adNetworkParams.loadedAd)
        // Without a LevelPlayAdInfo or an ad id there is nothing to match, so the result is null.
        val adId = laInfo?.adId ?: return null
        // Looks up ad data under the ad id in the cached or loaded ad; its parent is then read as
        // a map of keys to entries.
        val adDataById = AdDataFactory.findByKey(
            LevelPlayAdHelper.getCachedOrLoadedAd(),
            adId,
            0,
        )
        // First loaded Moloco rewarded entry that belongs to this ad id
        return (adDataById?.parent as Map<*, *>?)?.asSequence()?.filter {
            val key = it.key.toString()
            val value = it.value
            // Example: with ad id abc, a key containing both abc and rewardedVideo-Moloco
            // qualifies only if its value loaded successfully.
            key.contains(adId) && (key.contains("rewardedVideo-Moloco")) && LevelPlayAdHelper.isLoadedSuccessfully(value)
        }?.toList()?.firstOrNull()?.let { LevelPlayAdHelper.getWrappedAdapterData(it) }
    }

    fun loadMolocoRewarded(): Any? {
        return if (AdUtils.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")) {
            // 0 when the Moloco rewarded config is missing or has no value.
            val additionalId = (
                AdConfigManager.getDefaultInstance()
                    .getAdapter(AdSdk.MOLOCO, AdFormat.REWARDED) as? RewardedJsonConfig
                )?.config?.md ?: 0
            // Falls back to the loaded ad when resolve finds nothing; only a missing FullscreenAd
            // class gives null.
            ReflectionUtils3.resolve(
                ReflectionId.MOLOCO_REWARDED_OBJECT,
                FullscreenAd::class.java,
                adNetworkParams.loadedAd,
                additionalId,
            ) ?: adNetworkParams.loadedAd
        } else null
    }
}
