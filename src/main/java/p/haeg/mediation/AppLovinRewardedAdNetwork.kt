/*
 * Locates the AppLovin object behind a rewarded ad, and getAdObject chooses the route by mediation
 * SDK. AdMob-type mediators get an adapter-resolved object or the shared AppLovinSdk. ironSource
 * and LevelPlay get a chain of reflective map lookups, and any other mediator gets the loaded ad
 * itself. All of those lookups go through getAdProperty and are keyed by
 * adNetworkParams.adUnitKey.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter

internal class AppLovinRewardedAdNetwork(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    /**
     * Yields null when ad is null, when no matching field is found, when the named property is not
     * a Map, or when the map has no entry for adUnitKey.
     */
    fun getAdProperty(ad: Any?, propertyName: String): Any? =
        ad?.let {
            ReflectionUtils3.findField(ad, "AppLovin", 0)?.let {
                ReflectionUtils2.getFieldValue<Map<Any?, Any?>>(
                    it.value,
                    propertyName,
                    Map::class.java
                )
                    ?.get(adNetworkParams.adUnitKey)
            }
        }

    override fun createAdapter(): AdNetworkHandler {
        return ApplovinRewardedFactory().create(adNetworkParams)
    }

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.ADMOB, AdSdk.ADMOST, AdSdk.GAM, AdSdk.GRAVITE -> getAppLovinSdkInstance()
        AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> getIronSourceAppLovinListener()
        else -> adNetworkParams.loadedAd
    }

    override fun createHandle(): Any? = null


    fun getAppLovinSdkInstance(): Any? {
        // The adapter path is taken only when the ad unit key contains AppLovinMediationAdapter
        // and that class exists at runtime; otherwise it falls back to the shared SDK instance.
        return if (
            adNetworkParams.adUnitKey.contains("AppLovinMediationAdapter") &&
            AdUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")
        ) {
            ReflectionUtils3.resolve(
                AppLovinMediationAdapter::class.java,
                adNetworkParams.loadedAd,
                7
            )
        } else if (AdUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")
            && MibeFen.getContext() != null
        ) {
            // Needs a non-null context, so this branch is skipped until MibeFen has one.
            AppLovinSdk.getInstance(MibeFen.getContext())
        } else {
            null
        }
    }

    fun getIronSourceAppLovinListener(): Any? {
        return if (AdUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")) {
            // Two hops: the smash-listener entry for adUnitKey goes through unwrapWeakReference
            // and is resolved to a BaseAdAdapter, whose AppLovin listener map is then read with
            // the same key; a null at any step stops the chain.
            getAdProperty(
                LevelPlayAdHelper.getCachedOrLoadedAd(),
                "mZoneIdToRewardedVideoSmashListener"
            )?.let { obj ->
                ReflectionUtils3.resolve(
                    BaseAdAdapter::class.java,
                    LevelPlayAdHelper.unwrapWeakReference(obj),
                    0
                )
            }?.let { adapter ->
                getAdProperty(adapter, "mZoneIdToAppLovinRewardedVideoListener")
            }
        } else {
            null
        }
    }

}
