/*
 * Resolves the ad object according to the mediation SDK, and records on the shared params whether
 * the ad is a bidding ad and which server data belongs to it. Under MAX the loaded ad is returned
 * as is, with the bid response stored as mediatedAd. Under LevelPlay or IronSource, a bidding ad
 * is located by reflection as a loaded UnityAds rewarded entry. Any other SDK gets the loaded ad.
 * Adapter creation goes through AdHandlerFactory until release drops it.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

class AdObjectResolver(
    override val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    /**
     * Nullable so that release can drop it; after that, createAdapter returns null.
     */
    private var resolver: AdFactory? = AdHandlerFactory()

    fun extractServerData(adObject: Any?): String? {
        // Returns null without touching reflection when the IronSource AdData class is absent at
        // runtime.
        if (!AdUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return null
        val data = ReflectionUtils3.resolve(
            AdData::class.java,
            adObject, 0
        )
        // The server data string of the AdData found inside the object, or null if none is found.
        return data?.serverData
    }

    override fun createAdapter(): AdNetworkHandler? {
        return resolver?.create(adNetworkParams)
    }

    override fun getAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> {
                resolveMaxAd()
            }

            AdSdk.LEVELPLAY,
            AdSdk.IRONSOURCE -> {
                resolveLevelPlayAd()
            }

            else -> {
                adNetworkParams.loadedAd
            }
        }

    override fun createHandle(): Nothing? = null

    override fun release() {
        resolver = null
        super.release()
    }

    private fun resolveLevelPlayAd(): Any? {
        val loadedAd = adNetworkParams.loadedAd
        // Non-bidding ads set adFlag to false and resolve to null instead of the loaded ad.
        return if (LevelPlayAdHelper.isBiddingAd(loadedAd)) {
            adNetworkParams.adFlag = true
            val ad = findLevelPlayAdObject()
            // mediatedAd is null when no matching object is found or it carries no server data.
            adNetworkParams.mediatedAd = extractServerData(ad)
            ad
        } else {
            adNetworkParams.adFlag = false
            return null
        }
    }

    private fun resolveMaxAd(): Any? {
        // A null bid response clears both adFlag and mediatedAd, but the loaded ad is still
        // returned.
        val serverData = MaxAdHelper.getBidResponse(adNetworkParams.loadedAd)
        if (serverData != null) {
            adNetworkParams.adFlag = true
            adNetworkParams.mediatedAd = serverData
        } else {
            adNetworkParams.adFlag = false
            adNetworkParams.mediatedAd = null
        }
        return adNetworkParams.loadedAd
    }

    private fun findLevelPlayAdObject(): Any? {

        // Requires the IronSource adapter wrapper class at runtime; otherwise no object is found.
        if (!AdUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return null

        // Without an ad id there is nothing to match keys against, so the lookup stops here.
        val id = LevelPlayAdHelper.toLevelPlayAdInfo(adNetworkParams.loadedAd)?.adId ?: return null
        val adDataResult = AdDataFactory.findByKey(
            LevelPlayAdHelper.getCachedOrLoadedAd(),
            id,
            0
        )

        // Picks the loaded UnityAds rewarded entry whose key contains the ad id
        return (adDataResult?.parent as Map<*, *>?)?.entries?.firstOrNull {
            // An entry qualifies only if its key contains both the ad id and the UnityAds rewarded
            // marker and the helper reports its value as loaded. The first match is unwrapped
            // through getWrappedAdapterData.
            it.key.toString().contains(id) &&
                    it.key.toString().contains("rewardedVideo-UnityAds") && LevelPlayAdHelper.isLoadedSuccessfully(it.value)
        }?.value?.let { LevelPlayAdHelper.getWrappedAdapterData(it) }
    }
}
