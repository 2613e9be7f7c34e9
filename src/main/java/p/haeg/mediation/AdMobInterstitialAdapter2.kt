/*
 * Resolves the AdMob interstitial object from whichever mediator loaded it, chosen by getAdObject
 * from the mediator SDK. MAX, AdMost and Gravite resolve a typed InterstitialAd from the loaded
 * ad. IronSource and LevelPlay walk the mediation SDK's adapter maps by reflection and keep the
 * found map through setStoredAds/getStoredAds for later lookups by ad unit id. With a listener
 * holder and no LevelPlay support, it instead asks for bidding server data, which lands in adFlag
 * and mediatedAd on the shared params.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.IronSource

internal class AdMobInterstitialAdapter2(override val adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter() {

    // Looks up the AdMob interstitial through the mediation SDK's interstitial adapter maps
    private fun findAdInstance(ad: Any?): Any? {
        // A map stored by an earlier call is tried first, so later calls skip the reflection walk.
        // A cache miss falls through to the walk.
        if (getStoredAds() != null) {
            getCachedAd()?.let {
                return it
            }
        }
        ad?.let {
            // The fallback of 8 applies when there is no AdMob interstitial config or no LevelPlay
            // object in it.
            val md = getConfig()?.levelPlayObject?.md ?: 8
            val reflectedValue =
                ReflectionUtils3.findField(it, "AdMob", md)
            // Path: the AdMob field, then mAdUnitAdapters, then its interstitial entry, then
            // mAdUnitIdToAd. An empty ad map, or a null result from it, falls back to
            // mAdUnitIdToListener. Any missing step yields null.
            return (reflectedValue?.value
                ?.let { ReflectionUtils2.getFieldValue(it, "mAdUnitAdapters", Map::class.java) as? Map<*, *>?}?.get(IronSource.AD_UNIT.INTERSTITIAL))?.let { adapter ->
                ReflectionUtils2.getFieldValue(adapter, "mAdUnitIdToAd", 2, Map::class.java)
                    .let { it as? Map<*, *>? }?.takeIf { it.isNotEmpty() }?.let {
                        resolveFromMap(it)
                    } ?: resolveFromAdapter(adapter)
            }
        }
        // Reached only when the cache missed and no ad object was given.
        return null
    }

    /**
     * Accepts server data keyed by either the mediator's ad unit id or the network unit id.
     */
    private fun isCorrectAdData(adDataIdentification: String?) =
        adDataIdentification == adNetworkParams.mediatorExtraData.adUnitId || adDataIdentification == adNetworkParams.mediatorExtraData.networkUnitId


    private fun resolveFromAdapter(adapter: Any): Any? {
        return ReflectionUtils2.getFieldValue(adapter, "mAdUnitIdToListener", 2, Map::class.java).let { it as? Map<*, *>? }?.let { resolveFromMap(it) }
    }

    /**
     * The map is stored before it is read, so getCachedAd can use it. If it has no entry for the
     * ad unit id, the already loaded ad is returned.
     */
    private fun resolveFromMap(data: Map<*, *>): Any? {
        setStoredAds(data as? Map<String, Any?>)
        return this.getCachedAd() ?: this.adNetworkParams.loadedAd
    }

    override fun createAdapter(): AdNetworkHandler? {
        return AdNetworkAdapterFactory().create(adNetworkParams)
    }

    /**
     * Non-null data sets the flag and stores the mediated ad. Null clears both, so data from an
     * earlier load does not linger.
     */
    private fun handleBiddingData(biddingData: Any?): Any? {
        return runSafely {
            biddingData?.let {
                adNetworkParams.adFlag = true
                adNetworkParams.mediatedAd = it
            } ?: run {
                adNetworkParams.adFlag = false
                adNetworkParams.mediatedAd = null
            }
        }
    }

    override fun getAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE ->
                createInterstitialObject()

            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> resolveIronSourceAd()

            else -> adNetworkParams.loadedAd
        }

    override fun createHandle(): Void? {
        return null
    }

    /**
     * A LevelPlay bidding interstitial is searched for server data under zoneId, filtered by
     * isCorrectAdData. This happens only when hasRawTag() returns false; a null holder skips it,
     * because null == false is false. Any other bidding instance for the ad unit id uses
     * getAdServerData directly.
     */
    private fun requestZoneLoad() {
        LevelPlayAdHelper.run {
            if (isLevelPlayInterstitial(adNetworkParams.loadedAd) && isBiddingAd(adNetworkParams.loadedAd)) {
                if (adNetworkParams.adListenerHolder?.hasRawTag() == false){
                    handleBiddingData(
                        findServerDataByPredicate(
                            adObject = adNetworkParams.loadedAd,
                            identification = "zoneId",
                            isCorrectAdData = ::isCorrectAdData
                        )
                    )
                }

            } else if (isBiddingInstance(
                    adNetworkParams.loadedAd,
                    adNetworkParams.mediatorExtraData.adUnitId
                )
            ) {
                handleBiddingData(getAdServerData(adNetworkParams.loadedAd))
            }
        }
    }

    /**
     * With LevelPlay support, stored values are held in weak references and are unwrapped here.
     */
    private fun getCachedAd() =
        if (LevelPlayAdHelper.supported)
            LevelPlayAdHelper.unwrapWeakReference(getStoredAds()?.get(adNetworkParams.mediatorExtraData.adUnitId))
        else getStoredAds()?.get(adNetworkParams.mediatorExtraData.adUnitId)

    /**
     * Branch order matters: LevelPlay support wins over a listener holder, and only the remaining
     * case walks the raw loaded ad.
     */
    private fun resolveIronSourceAd(): Any? = if (LevelPlayAdHelper.supported) {
        findAdInstance(
            LevelPlayAdHelper.selectAdObject(
                adNetworkParams.loadedAd,
                AdSdk.ADMOB
            )
        )
    } else if(adNetworkParams.hasAdListenerHolder()) {
        // Returns null, not an ad object; the result comes through setMediatedAd instead.
        requestZoneLoad()
        null
    } else findAdInstance(adNetworkParams.loadedAd)

    private fun createInterstitialObject(): Any? {
        // Without the AdMob SDK class on the classpath, the untyped loaded ad is returned instead
        // of resolving.
        if (!AdUtils.isClassAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
            return adNetworkParams.loadedAd
        }
        return ReflectionUtils3.resolve(
            refId = ReflectionId.ADMOB_INTERSTITIAL_OBJECT,
            targetClassToCast = InterstitialAd::class.java,
            classFromWhichToExtract = adNetworkParams.loadedAd,
            md = getConfig()?.getNetworkDetails()?.md ?: 0
        )
    }
    /**
     * Yields null if the registered config is not an AdMobInterstitialConfig, which sends the md
     * lookups to their fallbacks.
     */
    fun getConfig() = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as? AdMobInterstitialConfig

}
