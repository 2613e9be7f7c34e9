/*
 * Finds the InMobi interstitial object behind an ad loaded through a mediation SDK, choosing a
 * lookup path by mediator. For IronSource it reads the mediator's adapter maps by reflection,
 * caches the placement map through setStoredAds, and looks up the entry for the network unit id.
 * For MAX-style mediators it resolves the interstitial from the loaded ad in one step. For AdMob
 * and GAM it first resolves the InMobi listener and then resolves the interstitial from that
 * listener. Several paths fall back to the loaded ad, and the others may return null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.ironsource.mediationsdk.IronSource

class InMobiInterstitialAdapter3(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {
    override fun getAdObject(): Any? {
        // The mediator picks the path. MAX, MESON, ADMOST and GRAVITE resolve the interstitial
        // directly. ADMOB and GAM go through the listener first. IRONSOURCE uses the reflected
        // maps, and any other mediator gets the loaded ad back unchanged.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.MESON, AdSdk.ADMOST, AdSdk.GRAVITE -> resolveInMobiInterstitial()
            AdSdk.ADMOB, AdSdk.GAM -> resolveInMobiInterstitialListener()
            AdSdk.IRONSOURCE -> resolveIronSourceInterstitial()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createHandle(): Nothing? = null

    override fun createAdapter(): InMobiInterstitial2 = InMobiInterstitial2(adNetworkParams)

    /**
     * Looks up the INMOBI interstitial adapter config and casts it to AdMobConfig. A missing
     * config or one of another type yields null, and the resolve methods below then pass 0 in
     * place of getMd().
     */
    fun getInMobiAdapter(): AdMobConfig? {
        return AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.INMOBI,
            AdFormat.INTERSTITIAL
        ) as? AdMobConfig
    }

    fun resolveIronSourceInterstitial(): Any? {
        // A map cached by an earlier resolvePlacement call is checked first, and a hit skips all
        // reflection.
        getStoredAds()?.get(adNetworkParams.mediatorExtraData.networkUnitId)?.let {
            return it
        }
        // Calls ReflectionUtils3.findField on the loaded ad with "InMobi" and 4 and takes the
        // value of the field it returns.
        val inmobiInterstitialAdapter = adNetworkParams.loadedAd?.let {
            ReflectionUtils3.findField(
                it,
                "InMobi",
                4
            )?.value
        }
        // Takes the interstitial entry from the mAdUnitAdapters map. If any step in this chain is
        // null, the method returns null rather than the loaded ad.
        val interstitialAdapter = inmobiInterstitialAdapter?.let {
            ReflectionUtils2.getFieldValue(it, "mAdUnitAdapters", Map::class.java)?.get(IronSource.AD_UNIT.INTERSTITIAL)
        } ?: return null
        // An empty map is turned into null so that the listener map below gets a chance.
        val placementToInterstitialAd =
            interstitialAdapter.let {
                ReflectionUtils2.getFieldValue(
                    it,
                    "placementToInterstitialAd",
                    2,
                    Map::class.java
                )
            }?.takeUnless { it.isEmpty() }
        // resolvePlacement falls back to loadedAd on a miss, so the listener map is reached only
        // when this map is missing or empty, or when loadedAd itself is null.
        if (placementToInterstitialAd != null) {
            resolvePlacement(placementToInterstitialAd)?.let {
                return it
            }
        }
        val interstitialPlacementToListenerMap =
            interstitialAdapter.let {
                ReflectionUtils2.getFieldValue(
                    it,
                    "interstitialPlacementToListenerMap",
                    0,
                    Map::class.java
                )
            }?.takeUnless { it.isEmpty() }
        return interstitialPlacementToListenerMap?.let { resolvePlacement(it) }
            ?: adNetworkParams.loadedAd
    }

    /**
     * Stores the whole map for the cache check at the top of resolveIronSourceInterstitial, then
     * returns the entry for the network unit id, or loadedAd when there is none.
     */
    fun resolvePlacement(data: Map<*, *>): Any? {
        setStoredAds(data as? Map<String, Any?>)
        return data.get(adNetworkParams.mediatorExtraData.networkUnitId)
            ?: adNetworkParams.loadedAd
    }

    /**
     * The class check runs first, so the is-check and the class literal are not reached when the
     * InMobi SDK is not on the classpath.
     */
    fun resolveInMobiInterstitial(): Any? =
        if (AdUtils.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            if (adNetworkParams.loadedAd is InMobiInterstitial) {
                adNetworkParams.loadedAd
            } else {
                ReflectionUtils3.resolve<InMobiInterstitial>(
                    ReflectionId.INMOBI_INTERSTITIAL_OBJECT,
                    InMobiInterstitial::class.java,
                    adNetworkParams.loadedAd,
                    getInMobiAdapter()?.obj?.getMd() ?: 0
                )
            }
        } else {
            null
        }

    fun resolveInMobiInterstitialListener(): Any? =
        if (AdUtils.isClassAvailable("com.inmobi.ads.listeners.InterstitialAdEventListener") &&
            AdUtils.isClassAvailable("com.inmobi.ads.InMobiInterstitial")
        ) {
            if (adNetworkParams.loadedAd is InMobiInterstitial) {
                adNetworkParams.loadedAd
            } else {
                // Two-step resolution: the listener is extracted from the loaded ad using
                // adMobConfig.getMd(), then the interstitial is extracted from that listener using
                // obj.getMd(). A null listener is still passed on to the second step.
                getInMobiAdapter()?.let {
                    val listener: InterstitialAdEventListener? = ReflectionUtils3.resolve<InterstitialAdEventListener>(
                        ReflectionId.INMOBI_INTERSTITIAL_MIDDLE_OBJECT,
                        InterstitialAdEventListener::class.java,
                        adNetworkParams.loadedAd,
                        it.adMobConfig.getMd() ?: 0
                    )
                    ReflectionUtils3.resolve<InMobiInterstitial>(
                        ReflectionId.INMOBI_INTERSTITIAL_OBJECT,
                        InMobiInterstitial::class.java,
                        listener,
                        it.obj?.getMd() ?: 0
                    )
                }
            }
        } else {
            null
        }
}
