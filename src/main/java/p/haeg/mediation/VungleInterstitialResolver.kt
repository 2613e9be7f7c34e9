/*
 * Resolves the Vungle interstitial ad object for each mediation SDK. MAX, AdMob, GAM, AdMost and
 * Gravite go through VungleAdFactory. IronSource looks up the network unit id in a stored map.
 * When that map is missing, empty or has no entry, the map is rebuilt by reflecting into the
 * Vungle adapter and stored again. Other SDKs get the loaded ad.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource

class VungleInterstitialResolver(
    private val params: AdNetworkParams
) : AdNetworkAdapter() {


    /**
     * Reads the interstitial adapter from the given map and then the named field of it as a Map.
     * Returns null when there is no interstitial entry.
     */
    private fun getInterstitialField(
        map: Map<*, *>,
        fieldName: String
    ): Map<*, *>? {
        val interstitialAlVunInternal = map[IronSource.AD_UNIT.INTERSTITIAL]
        return interstitialAlVunInternal?.let {
            ReflectionUtils2.getFieldValue(
                interstitialAlVunInternal,
                fieldName,
                1,
                Map::class.java
            )
        }
    }

    /**
     * Creates a fresh InterstitialHandlerFactory on each call.
     */
    override fun createAdapter(): AdNetworkHandler? {
        return InterstitialHandlerFactory().create(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> {
                VungleAdFactory.createVungleAd(
                    adNetworkParams.loadedAd,
                    AdFormat.INTERSTITIAL, ReflectionId.VUNGLE_INTERSTITIAL_OBJECT
                )
            }

            AdSdk.IRONSOURCE -> {
                resolveIronSourceAd()
            }

            else -> {
                adNetworkParams.loadedAd
            }
        }
    }

    override val adNetworkParams: AdNetworkParams = params

    override fun createHandle(): Nothing? = null

    // Tries the cached placement map first, then re-reads it from the Vungle adapter
    private fun resolveIronSourceAd(): Any? {
        // An empty stored map is treated as absent, and a missing unit id entry also triggers the
        // reflective reload.
        return getStoredAds()?.ifEmpty { null }?.let { adExtras ->
            adExtras[adNetworkParams.mediatorExtraData.networkUnitId] ?: resolveVungleAd()
        } ?: resolveVungleAd()
    }

    @Suppress("UNCHECKED_CAST")
    private fun resolveVungleAd(): Any? {
        // Looks for a field matching "Vungle" inside the loaded ad. A null loaded ad skips
        // reflection entirely.
        val vunAdapterResult = adNetworkParams.loadedAd?.let {
            ReflectionUtils3.findField(
                it,
                "Vungle",
                4
            )
        }
        var vunReclaimedAd: Map<*, *>? = null
        vunAdapterResult?.let {
            vunReclaimedAd = ReflectionUtils2.getFieldValue(
                it.value,
                "mAdUnitAdapters",
                Map::class.java
            )
        }
        var interstitialReference: Map<*, *>? = null

        // Prefers the placement-to-ad map and falls back to the listener map when that one is null
        // or empty. The early return fires only when no adapter map was found, because the
        // assignment inside the block yields Unit.
        vunReclaimedAd?.let {
            interstitialReference = getInterstitialField(
                it,
                "mPlacementToInterstitialAd"
            )?.ifEmpty { null } ?: getInterstitialField(
                it,
                "mInterstitialPlacementToListenerMap"
            )

        } ?: return null

        // Stores whatever was found, possibly null, and then reads it back. When there is no map
        // or no entry for the unit id, it falls back to the loaded ad.
        setStoredAds(interstitialReference as Map<String, Any>?)
        return getStoredAds()?.let { adExtras ->
            adExtras[adNetworkParams.mediatorExtraData.networkUnitId]
        } ?: adNetworkParams.loadedAd
    }

}
