/*
 * Finds the BidMachine interstitial object behind a loaded ad and creates the handler through
 * BidMachineFactory. For ADMOB, GAM and MAX the loaded ad is wrapped by BidMachineAdProvider. For
 * IRONSOURCE the object is dug out by reflection from the mediation wrapper's adapter map. Other
 * mediators get the loaded ad unchanged.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource
import io.bidmachine.BidMachineAd

class InterstitialAdFetcher(override val adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter() {
    override fun createAdapter(): AdNetworkHandler {
        return BidMachineFactory().create(adNetworkParams)
    }

    override fun getAdObject(): Any?
        =
            when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
                    BidMachineAdProvider.wrapBidMachineAd(
                        AdFormat.INTERSTITIAL,
                        adNetworkParams.loadedAd
                    )
                }
                AdSdk.IRONSOURCE -> {
                    findBidMachineAd()
                }
                else -> {
                    adNetworkParams.loadedAd
                }
            }

    override fun createHandle(): Void?
        = null


    /**
     * Walks from the wrapper to the field found under "BidMachine", then its mAdUnitAdapters map,
     * the INTERSTITIAL adapter, and finally that adapter's mInterstitialAd. If the adapter exists
     * but holds no such ad, the loaded ad itself is returned; a failure at any earlier step gives
     * null.
     */
    private fun findBidMachineAd(): Any? {
        (adNetworkParams.loadedAd)?.let { wrapper ->
            ReflectionUtils3
                .findField(wrapper, "BidMachine", 4)?.let { field ->
                    (ReflectionUtils2.getFieldValue(field.value, "mAdUnitAdapters", Map::class.java) as? Map<*, *>)
                        ?.let { adapters ->
                            (adapters[IronSource.AD_UNIT.INTERSTITIAL])?.let { adapter ->
                                return ReflectionUtils2.getFieldValue(
                                    adapter,
                                    "mInterstitialAd",
                                    0,
                                    BidMachineAd::class.java
                                )?.let { bidMachineAd ->
                                    val adUnitId = adNetworkParams.mediatorExtraData.adUnitId
                                    // The found ad goes to setStoredAds in a one-entry map keyed
                                    // by the mediator ad unit id; with no unit id nothing is
                                    // stored, but the ad is still returned.
                                    if (adUnitId != null) {
                                        setStoredAds(mutableMapOf(adUnitId to bidMachineAd))
                                    }
                                    bidMachineAd
                                } ?: adNetworkParams.loadedAd
                            }
                        }
                }
        }
        return null
    }
}
