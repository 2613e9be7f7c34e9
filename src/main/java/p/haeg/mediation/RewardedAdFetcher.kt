/*
 * Locates the underlying rewarded ad object for a loaded ad by reflecting through mediator
 * internals, choosing the path by mediator. MAX, ADMOST and GRAVITE resolve the AdMob RewardedAd.
 * IRONSOURCE and LEVELPLAY go through either the LevelPlay adapter cache or the IronSource AdMob
 * adapter, and any other mediator returns the loaded ad. On the LevelPlay path it may also set
 * adFlag and mediatedAd from bidding server data. Each reflective path returns null when its
 * required class is missing or a step of the walk yields nothing.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter

class RewardedAdFetcher(override val adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter() {
    override fun createAdapter(): AdNetworkHandler {
        return ResponseHandlerFactory().create(adNetworkParams)
    }

    override fun getAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                findAdMobRewardedAd()
            }

            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
                getIronSourceAd()
            }

            else -> {
                adNetworkParams.loadedAd
            }
        }
    override fun createHandle(): Void? =
        null

    private fun getIronSourceAd(): Any? {
        // With a listener holder, the bidding update runs only when the holder has no raw tag and
        // the ad is a bidding ad, but the LevelPlay lookup always runs and its result is returned.
        // Without a holder, the AdMob object selected from the loaded ad is searched instead.
        return if (adNetworkParams.hasAdListenerHolder()) {
            adNetworkParams.adListenerHolder?.let { holder ->
                if (!holder.hasRawTag()) {
                    if (LevelPlayAdHelper.isBiddingAd(adNetworkParams.loadedAd)) {
                        // The server data matched on "zoneId" through isCorrectAdData decides
                        // adFlag; null data clears both fields.
                        updateAvailability(
                            LevelPlayAdHelper.findServerDataByPredicate(
                                adNetworkParams.loadedAd,
                                "zoneId",
                                ::isCorrectAdData
                            )
                        )
                    }
                }
            }
            findLevelPlayAd()
        } else {
            findAdMobAd(LevelPlayAdHelper.selectAdObject(adNetworkParams.loadedAd, AdSdk.ADMOB))
        }
    }

    private fun findLevelPlayAd(): Any? {
        if (!AdUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) {
            return null
        }
        val levelPlayData = LevelPlayAdHelper.toLevelPlayAdInfo(adNetworkParams.loadedAd)

        // Without an ad id there is no key to search, so the lookup stops here.
        val adId = levelPlayData?.adId ?: return null

        val cachedOrLoadedAd = LevelPlayAdHelper.getCachedOrLoadedAd()

        // Looks for the loaded UnityAds rewarded entry registered under this ad id
        val adapter = AdDataFactory
            .findByKey(cachedOrLoadedAd, adId, 0)
            ?.parent
            ?.let { parent ->
                val rewardedVideoUnity =
                    (parent as Map<*, *>).asSequence()
                        .filter {
                            // An entry qualifies only if its key contains both the ad id and the
                            // rewarded-video tag and its value loaded successfully. The first
                            // match in map iteration order wins, and no match passes null on to
                            // getWrappedAdapterData.
                            it.key.toString().contains(adId) &&
                                    it.key.toString().contains("rewardedVideo-UnityAds") &&
                                    LevelPlayAdHelper.isLoadedSuccessfully(it.value)
                        }
                        .toList()
                        .firstOrNull()
                LevelPlayAdHelper.getWrappedAdapterData(rewardedVideoUnity?.value)
            }

        return adapter
    }

    /**
     * Takes the first value of mAdUnitIdToListener and unwraps it from its weak reference; with
     * several entries, the map's iteration order decides which one is used.
     */
    private fun findAdFromListener(baseAdAdapter: Any?): Any? {
        return ReflectionUtils2.getFieldValue(
            baseAdAdapter,
            "mAdUnitIdToListener",
            2,
            Map::class.java
        )
            ?.let { map ->
                (map as Map<*, *>).values.firstOrNull()?.let {
                    LevelPlayAdHelper.unwrapWeakReference(it)
                }
            }
    }

    /**
     * The lookup takes two hops. The rewarded adapter of the given ad leads to its first listener,
     * which is resolved to a BaseAdAdapter and searched for a rewarded adapter again. The first
     * mAdUnitIdToAd value of that second adapter is the result.
     */
    private fun findAdMobAd(ad: Any?): Any? {
        if (!AdUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")) {
            return null
        }
        val rewardedAdapter = findRewardedAdapter(ad)
        if (rewardedAdapter != null) {
            val findAdFromListener = findAdFromListener(rewardedAdapter)
            return findRewardedAdapter(
                ReflectionUtils3.resolve(
                    BaseAdAdapter::class.java,
                    findAdFromListener,
                    0
                )
            )?.let {
                val mAdUnitIdToAd =
                    ReflectionUtils2.getFieldValue(it, "mAdUnitIdToAd", 0, Map::class.java) as? Map<Any, Any>
                        ?: return null
                mAdUnitIdToAd.values.firstOrNull()
            }
        }
        return null
    }

    private fun updateAvailability(biddingData: Any?): Any? {
        return runSafely {
            // Both fields are written together, so adFlag is true exactly when mediatedAd holds
            // the bidding data.
            if (biddingData != null) {
                adNetworkParams.adFlag = true
                adNetworkParams.mediatedAd = biddingData
            } else {
                adNetworkParams.adFlag = false
                adNetworkParams.mediatedAd = null
            }
        }
    }

    private fun findRewardedAdapter(ad: Any?): Any? {
        return if (ad != null) {
            // Reads the field found under "AdMob" and takes the REWARDED_VIDEO adapter from its
            // mAdUnitAdapters map; a null input or any missing step gives null.
            ReflectionUtils3.findField(ad, "AdMob", 0)
                ?.let { wrapper ->
                    ReflectionUtils2.getFieldValue(wrapper.value, "mAdUnitAdapters", Map::class.java)
                        ?.let {
                            (it as Map<*, *>)[IronSource.AD_UNIT.REWARDED_VIDEO]
                        }
                }
        } else {
            null
        }
    }

    private fun isCorrectAdData(adDataIdentification: String?): Boolean {
        // Data counts as correct when its identification equals either the mediator ad unit id or
        // the network unit id.
        return adDataIdentification == adNetworkParams.mediatorExtraData.adUnitId ||
                adDataIdentification == adNetworkParams.mediatorExtraData.networkUnitId
    }

    private fun findAdMobRewardedAd(): Any? {
        // The config cast uses as, not as?, so a missing or differently typed ADMOB rewarded
        // config throws here instead of yielding null.
        return if (AdUtils.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            (AdConfigManager.getDefaultInstance().getAdapter(
                AdSdk.ADMOB,
                AdFormat.REWARDED
            ) as AdMobRewardedConfig).let {
                ReflectionUtils3.resolve(
                    ReflectionId.ADMOB_REWARDED_OBJECT,
                    RewardedAd::class.java,
                    adNetworkParams.loadedAd,
                    it.genericConfig?.md
                )
            }
        } else null
    }
}
