/*
 * Supplies the object to inspect for an AppLovin interstitial, chosen by mediator. ADMOB, ADMOST
 * and GRAVITE get appLovinInstance; IRONSOURCE gets a listener from a cache or from reflection;
 * every other mediator gets loadedAd. Handlers come from AppLovinInterstitialHandlerFactory, and
 * createHandle yields null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

class AppLovinInterstitialAdapter(override val adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler {
        return AppLovinInterstitialHandlerFactory().createHandler(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.ADMOST, AdSdk.GRAVITE -> appLovinInstance
            AdSdk.IRONSOURCE -> findInterstitialListener()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createHandle(): Nothing? {
        return null
    }

    /**
     * Recomputed on every read. When adUnitKey names the Google mediation adapter, reflection on
     * loadedAd through that adapter class fetches the interstitial object, or null if the class is
     * absent. Otherwise this returns the AppLovinSdk instance for the current context, or null
     * without a context or the class.
     */
    val appLovinInstance: Any?
        get() {
            return if (adNetworkParams.adUnitKey.contains("AppLovinMediationAdapter")) {
                if (AdUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
                    ReflectionUtils3.resolve(
                        ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT_FROM_GOOGLE_MEDIATION,
                        AppLovinMediationAdapter::class.java, adNetworkParams.loadedAd, 7
                    )
                } else null

            } else {
                if (AdUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
                    return MibeFen.getContext()?.let {
                        com.applovin.sdk.AppLovinSdk.getInstance(
                            it
                        )
                    }
                } else null
            }
        }

    /**
     * Checks the stored-ads cache under networkUnitId first, treating an empty cache like none. On
     * a miss, reflection on loadedAd finds an "AppLovin" field and its listener map. If the map is
     * empty or networkUnitId is null, it falls back to loadedAd. A null loadedAd, a missing field
     * or a missing map gives null.
     */
    fun findInterstitialListener(): Any? {
        run {
            getStoredAds()?.ifEmpty { null }?.let { cache ->
                cache[adNetworkParams.mediatorExtraData.networkUnitId]?.let { return it }
            }

            return adNetworkParams.loadedAd?.let { appLovinInstance ->
                ReflectionUtils3.findField(appLovinInstance, "AppLovin", 4)?.let { resolver ->
                    ReflectionUtils2.getFieldValue<Map<*, *>>(
                        resolver.value,
                        "mZoneIdToAppLovinInterstitialListener",
                        Map::class.java
                    )?.let { map ->
                        map.values.firstOrNull()?.let { field ->
                            adNetworkParams.mediatorExtraData.networkUnitId?.let {
                                // Only the first listener in the map is kept, whatever zone it
                                // belongs to, and it is stored under this request's networkUnitId.
                                setStoredAds(mutableMapOf(it to field))
                                field
                            }
                        } ?: adNetworkParams.loadedAd
                    }
                }
            } ?: run {
                return null
            }
        }
    }
}
