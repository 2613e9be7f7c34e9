/*
 * Finds the loaded interstitial ad object behind a mediated request, choosing a lookup path by
 * mediator SDK in getAdObject. For MAX, AdMost and Gravite it resolves a GAM InterstitialAd, and
 * for Meson an AdManagerInterstitialAd. For IronSource or LevelPlay it walks the AdMob adapter's
 * maps by reflection and caches what it finds in the store shared on AdNetworkAdapter, keyed by ad
 * unit id. When an ad listener holder is present and the LevelPlay helpers are unsupported, that
 * path instead writes bidding data into adFlag and mediatedAd and returns null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.IronSource.AD_UNIT

class FullscreenAdLocator(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    /**
     * The shared store is checked first, so an ad cached by an earlier call wins over the
     * reflection walk; with a null ad and nothing stored, the result is null.
     */
    fun findLoadedAd(ad: Any?): Any? {
        // 0. check previously stored loaded ads
        getStoredAdData()
            ?.let { storedLoadedAd ->
                return storedLoadedAd
            }
        // 1. find mAdUnitAdapters Map
        ad?.let {
            ReflectionUtils3.findField(
                ad,
                "AdMob",
                8
            )?.let { adMobContainerWrapper ->
                ReflectionUtils2.getFieldValue(
                    adMobContainerWrapper.value,
                    "mAdUnitAdapters",
                    Map::class.java
                )?.let { mAdUnitsMap ->
                    // 2. to check specific AdUnit object
                    mAdUnitsMap[AD_UNIT.INTERSTITIAL]?.let { adUnitAdapter ->
                        ReflectionUtils2.getFieldValue(
                            adUnitAdapter,
                            "mAdUnitIdToAd",
                            2,
                            Map::class.java
                        )?.takeIf { it.isNotEmpty() }?.let { adsMap ->
                            getAdFromMap(adsMap)?.let { loadedAd ->
                                return loadedAd
                            }
                        }
                        // Reached when mAdUnitIdToAd is missing or empty, or when getAdFromMap
                        // gave null; the listener map is tried next.
                        return getAdFromAdapter(adUnitAdapter)
                    }
                }
            }
        }
        return null
    }

    /**
     * Matches against either the mediator's ad unit id or its network unit id.
     */
    private fun isCorrectAdData(adDataIdentification: String?): Boolean {
        return adDataIdentification == adNetworkParams.mediatorExtraData.getAdUnitId() ||
                adDataIdentification == adNetworkParams.mediatorExtraData.getNetworkUnitId()
    }

    private fun getAdFromAdapter(adapter: Any): Any? {
        ReflectionUtils2.getFieldValue(
            adapter,
            "mAdUnitIdToListener",
            2,
            Map::class.java
        )?.let { adUnitIdToListener ->
            getAdFromMap(adUnitIdToListener)?.let { loadedAd ->
                return loadedAd
            }
        }
        return null
    }

    /**
     * Replaces the shared store with the given map, then looks up this request's ad unit id in it;
     * with no hit it falls back to the params' loadedAd.
     */
    private fun getAdFromMap(adUnitIdToAds: Map<*, *>): Any? {
        @Suppress("UNCHECKED_CAST")
        AdNetworkAdapter.setStoredAds(adUnitIdToAds as? Map<String, Any>)
        getStoredAdData()?.let {
            return it
        }
        return adNetworkParams.loadedAd
    }

    /**
     * A non-null value sets adFlag and becomes the mediatedAd; null clears both.
     */
    private  fun applyBiddingData(
        biddingData: Any?,
    ): Any? = runSafely {
        if (biddingData != null) {
            adNetworkParams.adFlag = true
            adNetworkParams.mediatedAd = biddingData
        } else {
            adNetworkParams.adFlag = false
            adNetworkParams.mediatedAd = null
        }
    }

    override fun createAdapter(): FullscreenAdData {
        return FullscreenAdData(adNetworkParams)
    }

    override fun createHandle(): Void? {
        return null
    }

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.getMediatorSdk()) {
        AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
            val gamGamInterstitialObject = getGamInterstitialAd()
            gamGamInterstitialObject
        }
        AdSdk.MESON -> {
            val adManagerAd = getAdManagerAd()
            adManagerAd
        }
        AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
            val ironSourceAdObject = getIronSourceAd()
            ironSourceAdObject
        }
        else -> adNetworkParams.loadedAd
    }

    /**
     * For a LevelPlay interstitial that is bidding, server data is searched only when the listener
     * holder reports no raw tag (a null holder skips the search), matching zoneId values against
     * this request's ids. Otherwise a bidding instance for the ad unit supplies its server data
     * directly. If neither case holds, the params are left unchanged.
     */
    private fun requestZoneData() {
        when {
            LevelPlayAdHelper.isLevelPlayInterstitial(adNetworkParams.loadedAd) &&
                    LevelPlayAdHelper.isBiddingAd(adNetworkParams.loadedAd) -> {
                if (adNetworkParams.adListenerHolder?.hasRawTag() == false) {
                    val adServerData = LevelPlayAdHelper.findServerDataByPredicate(
                        adNetworkParams.loadedAd,
                        "zoneId"
                    ) { adDataString ->
                        isCorrectAdData(adDataString)
                    }
                    applyBiddingData(adServerData)
                }
            }

            LevelPlayAdHelper.isBiddingInstance(
                adNetworkParams.loadedAd,
                adNetworkParams.mediatorExtraData.getAdUnitId()
            ) -> {
                val adServerData = LevelPlayAdHelper.getAdServerData(adNetworkParams.loadedAd)
                applyBiddingData(adServerData)
            }
        }
    }

    /**
     * When the LevelPlay helpers are supported, stored entries are unwrapped from weak references
     * before use; otherwise they are returned as stored.
     */
    private fun getStoredAdData(): Any? {
        return if (LevelPlayAdHelper.supported) {
            val adData = AdNetworkAdapter.getStoredAds()
                ?.get(adNetworkParams.mediatorExtraData.getAdUnitId())
            LevelPlayAdHelper.unwrapWeakReference(adData)
        } else {
            AdNetworkAdapter.getStoredAds()
                ?.get(adNetworkParams.mediatorExtraData.getAdUnitId())
        }
    }

    private fun getAdManagerAd(): Any? {
        return if (AdUtils.isClassAvailable("com.google.android.gms.ads.admanager.AdManagerInterstitialAd")) {
            ReflectionUtils3.resolve(
                AdManagerInterstitialAd::class.java,
                adNetworkParams.loadedAd,
                3
            )
        } else {
            null
        }
    }

    private fun getIronSourceAd(): Any? {
        if (LevelPlayAdHelper.supported) {
            // The object chosen for AdSdk.ADMOB is the starting point for findLoadedAd.
            val bannerAdObject =
                LevelPlayAdHelper.selectAdObject(adNetworkParams.loadedAd, AdSdk.ADMOB)
            return findLoadedAd(bannerAdObject)
        } else {
            return if (adNetworkParams.hasAdListenerHolder()) {
                // Returns null, not an ad object; this branch only updates the bidding data.
                requestZoneData()
                null
            } else {
                findLoadedAd(adNetworkParams.loadedAd)
            }
        }
    }

    private fun getGamProvider(): GamInterstitialConfig? {
        return AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.GAM,
            AdFormat.INTERSTITIAL
        ) as? GamInterstitialConfig
    }

    /**
     * Without the Google InterstitialAd class the loaded ad is returned unchanged, whereas
     * getAdManagerAd returns null in that case.
     */
    private fun getGamInterstitialAd(): Any? {
        if (!AdUtils.isClassAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
            return adNetworkParams.loadedAd
        }
        val ad = adNetworkParams.loadedAd
        val provider = getGamProvider()
        val md = provider?.objConfig?.md

        return ReflectionUtils3.resolve(
            ReflectionId.GAM_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            ad,
            md
        )
    }
}
