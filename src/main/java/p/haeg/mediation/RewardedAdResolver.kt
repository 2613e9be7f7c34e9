/*
 * Finds the live rewarded ad object behind a mediated load. getAdObject picks a route by mediator
 * SDK: MAX goes through the GAM rewarded reflection path, MESON resolves a RewardedAd from the
 * loaded ad, and LevelPlay or IronSource goes through getIronSourceAd. Any other mediator returns
 * loadedAd itself. Along the IronSource route, handleBiddingData writes adFlag and mediatedAd on
 * the shared adNetworkParams, so callers see those values change as a side effect.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter

class RewardedAdResolver(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createHandle(): Void? = null

    override fun createAdapter(): RewardedAdData {
        return RewardedAdData(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> getGamRewardedAd()
            AdSdk.MESON -> getMesonRewardedAd()
            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> getIronSourceAd()
            else -> adNetworkParams.loadedAd
        }
    }

    /**
     * The class check keeps reflection from running when the Google rewarded classes are absent.
     * The cast throws if the adapter registered for GAM and REWARDED is not a GamRewardedConfig.
     */
    fun getGamRewardedAd(): Any? {
        if (AdUtils.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            val config =
                AdConfigManager.getDefaultInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED) as GamRewardedConfig
            return ReflectionUtils3.resolve(
                ReflectionId.GAM_REWARDED_OBJECT,
                RewardedAd::class.java,
                adNetworkParams.loadedAd,
                config.getGenericDetails().md
            )
        }
        return null
    }

    fun getMesonRewardedAd(): Any? {
        if (AdUtils.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            return ReflectionUtils3.resolve(RewardedAd::class.java, adNetworkParams.loadedAd, 3)
        }
        return null
    }

    /**
     * With LevelPlay support, bidding data is recorded only when a listener holder exists without
     * a raw tag. The method then returns getLevelPlayAd regardless of that data. Without support,
     * a bidding ad returns the value of handleBiddingData, whose block ends in null. A non-bidding
     * ad walks the GAM wrapper instead.
     */
    fun getIronSourceAd(): Any? {
        if (LevelPlayAdHelper.supported) {
            adNetworkParams.adListenerHolder?.let {
                if (!it.hasRawTag()) {
                    if (LevelPlayAdHelper.isBiddingAd(adNetworkParams.loadedAd)) {
                        val extra = LevelPlayAdHelper.findServerDataByPredicate(
                            adNetworkParams.loadedAd,
                            "zoneId"
                        ) {
                            isCorrectAdData(it)
                        }

                        handleBiddingData(extra)
                    }
                }
            }
            return getLevelPlayAd()
        }
        if (LevelPlayAdHelper.isBiddingAd(adNetworkParams.loadedAd)) {
            val extra = LevelPlayAdHelper.findServerDataByPredicate(
                adNetworkParams.loadedAd,
                "zoneId"
            ) {
                isCorrectAdData(it)
            }
            return handleBiddingData(extra)
        }
        val wrapper = LevelPlayAdHelper.selectAdObject(adNetworkParams.loadedAd, AdSdk.GAM)
        return findFirstAd(wrapper)
    }

    /**
     * Setting both fields on every call clears mediatedAd and adFlag when no data is found, so an
     * earlier match never lingers.
     */
    fun handleBiddingData(biddingData: Any?): Any? = runSafely {
        if (biddingData != null) {
            adNetworkParams.adFlag = true
            adNetworkParams.mediatedAd = biddingData
        } else {
            adNetworkParams.adFlag = false
            adNetworkParams.mediatedAd = null
        }
        null
    }

    /**
     * A match on either the ad unit id or the network unit id is accepted. A null identification
     * matches only when one of those ids is itself null.
     */
    fun isCorrectAdData(adDataIdentification: String?): Boolean =
        adDataIdentification == adNetworkParams.mediatorExtraData.adUnitId ||
                adDataIdentification == adNetworkParams.mediatorExtraData.networkUnitId

    /**
     * Goes from the "AdMob" field found in the wrapper to its mAdUnitAdapters map, then takes the
     * rewarded-video entry. The return inside let exits the method, so the trailing elvis is
     * reached only when ad is null.
     */
    fun getAdUnitAdapter(ad: Any?): Any? {
        ad?.let { wrapper ->
            val found = ReflectionUtils3.findField(wrapper, "AdMob", 0) ?: return null
            val adUnitFromInner =
                ReflectionUtils2.getFieldValue(found.value, "mAdUnitAdapters", Map::class.java)
                    .let { it as? Map<*, *> }
            return adUnitFromInner?.get(IronSource.AD_UNIT.REWARDED_VIDEO)
        } ?: return null
    }

    /**
     * Takes the first value of mAdUnitIdToListener and unwraps it if held by a weak reference.
     * With several listeners, the one chosen follows the map's iteration order.
     */
    fun getAdUnitListener(adapter: Any?): Any? {
        val listener =
            ReflectionUtils2.getFieldValue(adapter, "mAdUnitIdToListener", 2, Map::class.java)
                .let { it as? Map<*, *> }

        val adListener = listener?.let {
            it.values.firstOrNull()
        }

        adListener?.let {
            return LevelPlayAdHelper.unwrapWeakReference(adListener)
        }
        return null
    }

    /**
     * The chain runs wrapper, outer adapter, its listener, the BaseAdAdapter resolved from it, the
     * inner adapter, and finally the first ad in mAdUnitIdToAd. A null at any step ends the walk
     * with null.
     */
    fun findFirstAd(ad: Any?): Any? {

        if (!AdUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")) {
            return null
        }
        val currentAdapter = getAdUnitAdapter(ad) ?: return null
        val baseAdapter =
            ReflectionUtils3.resolve(BaseAdAdapter::class.java, getAdUnitListener(currentAdapter), 0)
        val innerAdapter = getAdUnitAdapter(baseAdapter) ?: return null
        val adModelMap =
            ReflectionUtils2.getFieldValue(innerAdapter, "mAdUnitIdToAd", 0, Map::class.java)
                .let { it as? Map<*, *> }

        return adModelMap?.values?.firstOrNull()
    }

    /**
     * The ad id from the LevelPlay ad info is searched for as a key in the cached or loaded ad.
     * The parent of the found node is used as the map of adapter wrappers.
     */
    fun getLevelPlayAd(): Any? {
        if (AdUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) {
            val instanceId =
                LevelPlayAdHelper.toLevelPlayAdInfo(adNetworkParams.loadedAd)?.adId ?: return null
            // The search result's parent is the map that holds the adapter wrappers
            val listenerMap = AdDataFactory.findByKey(
                LevelPlayAdHelper.getCachedOrLoadedAd(),
                instanceId, 0
            )?.parent

            var selectedWrapper: Any? = null
            listenerMap?.let {
                val map = it as Map<*, *>
                // Matching is by substring on each key's string form, so both the id and
                // "rewardedVideo-UnityAds" may appear anywhere in the key. When several keys
                // match, the map's first one wins.
                val filteredMap = map.filterKeys {
                    it.toString().contains(instanceId) &&
                            it.toString().contains("rewardedVideo-UnityAds")
                }
                val wrapper = filteredMap.values.firstOrNull()
                val adapter = (wrapper as AdapterBaseWrapper).adapterBaseInterface
                selectedWrapper = LevelPlayAdHelper.unwrapWeakReference(adapter)
            }
            return selectedWrapper
        }
        return null
    }
}
