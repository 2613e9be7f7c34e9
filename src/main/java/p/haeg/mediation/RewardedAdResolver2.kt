/*
 * Resolves the Vungle rewarded ad object behind a mediated rewarded ad. For MAX, AdMob, GAM,
 * AdMost and Gravite, getAdObject hands the loaded ad to VungleAdFactory. For LevelPlay and
 * IronSource, it checks whether the ad is a bidding ad and, if so, reaches by reflection through
 * the cached ad to the first registered Vungle placement listener. Any other mediator gets the
 * loaded ad. The IronSource path writes adFlag and mediatedAd on the shared params as side
 * effects, so callers reading them must call getAdObject first.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource

class RewardedAdResolver2(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createHandle(): Nothing? {
        return null
    }

    override fun createAdapter(): AdNetworkHandler? {
        return RewardedAdapterFactory().create(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk

        return when (mediatorSdk) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> {
                VungleAdFactory.createVungleAd(
                    adNetworkParams.loadedAd,
                    AdFormat.REWARDED,
                    ReflectionId.VUNGLE_REWARDED_OBJECT,
                )
            }

            AdSdk.LEVELPLAY,
            AdSdk.IRONSOURCE -> resolveIronSourceAd()

            else -> adNetworkParams.loadedAd
        }
    }


    fun resolveIronSourceAd(): Any? {
        val ad = adNetworkParams.loadedAd
        if (LevelPlayAdHelper.isBiddingAd(ad)) {
            // adFlag records that the bidding path was taken, and it is cleared below otherwise.
            adNetworkParams.adFlag = true

            val vungleDirect = findVungleListener()
            // The listener is searched first, then the loaded ad, and mediatedAd can end up null
            // when neither has a matching PlacementId.
            val placementId = getPlacementId(vungleDirect) ?: getPlacementId(ad)
            adNetworkParams.mediatedAd = placementId

            return vungleDirect
        }

        // A non-bidding IronSource ad returns null, not the loaded ad.
        adNetworkParams.adFlag = false
        return null
    }

    fun getPlacementId(ad: Any?) =
        LevelPlayAdHelper.findServerDataByPredicate(
            ad,
            "PlacementId"
        ) {
            it == adNetworkParams.mediatorExtraData.networkUnitId
        }

    fun findVungleListener(): Any? {
        // Each reflective step can give null, and any null ends the chain with a null result.
        LevelPlayAdHelper.getCachedOrLoadedAd()?.let { ad ->
            val vungleInstance = ReflectionUtils3.findField(
                ad,
                "Vungle",
                0
            )
            val mAdUnitAdapters = vungleInstance?.let {
                ReflectionUtils2.getFieldValue(
                    it.value, "mAdUnitAdapters", Map::class.java
                )
            }
            // The rewarded-video entry is chosen by IronSource's AD_UNIT key.
            val vungleRewardedManager = mAdUnitAdapters?.get(IronSource.AD_UNIT.REWARDED_VIDEO)

            val mPlacementIdToListener =
                if (mAdUnitAdapters != null && vungleRewardedManager != null) {
                    ReflectionUtils2.getFieldValue(
                        vungleRewardedManager,
                        "mPlacementIdToListener",
                        Map::class.java,
                    )
                } else {
                    null
                }

            // Only the first listener is taken, so with several placements the map's iteration
            // order decides which one is returned.
            val ref = mPlacementIdToListener?.values?.firstOrNull()
            val vungleDirect = ref?.let { LevelPlayAdHelper.unwrapWeakReference(it) }
            return vungleDirect
        }
        return null
    }
}
