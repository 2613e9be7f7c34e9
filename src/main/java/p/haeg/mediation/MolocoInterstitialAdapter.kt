/*
 * Picks the object that the Moloco interstitial is read from, depending on the mediator. GAM,
 * AdMob, MAX, Gravite and AdMost ads are searched by reflection for a FullscreenAd. LevelPlay and
 * ironSource ads are returned as loaded, after any bid payload is stored on the params through
 * adFlag and mediatedAd. A handler factory such as MolocoRewardedHandlerFactory reads those two
 * fields to choose its source.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.moloco.sdk.publisher.FullscreenAd

/**
 * Finds the Moloco interstitial. Mediators that wrap it hold it inside their loaded ad; LevelPlay
 * and ironSource bidding ads also hand over the bid payload, kept on the params as the mediated ad
 * with adFlag set.
 */
class MolocoInterstitialAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler = MolocoAdapterFactory().create(adNetworkParams)

    override fun createHandle(): Void? = null

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.GAM, AdSdk.ADMOB, AdSdk.MAX, AdSdk.GRAVITE, AdSdk.ADMOST -> findMolocoInterstitial()
        AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> {
            loadBidPayload()
            adNetworkParams.loadedAd
        }
        else -> adNetworkParams.loadedAd
    }

    /**
     * Only bidding ads carry a bid payload; the flag records whether one was taken.
     */
    private fun loadBidPayload() {
        val isBidding = LevelPlayAdHelper.isBiddingAd(adNetworkParams.loadedAd)
        // The flag is set on every call, so a non-bidding ad clears a flag left over from an
        // earlier call.
        adNetworkParams.adFlag = isBidding
        if (isBidding) {
            // The server data chosen is the entry whose adUnitId equals this ad's unit id.
            adNetworkParams.mediatedAd = LevelPlayAdHelper.findServerDataByPredicate(
                adNetworkParams.loadedAd,
                "adUnitId",
            ) { it == adNetworkParams.mediatorExtraData.adUnitId }
        }
    }

    /**
     * Falls back to the loaded ad when the search finds nothing, but returns null if Moloco is
     * not present.
     */
    private fun findMolocoInterstitial(): Any? {
        if (!AdUtils.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")) return null
        val config = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as? MolocoConfig
        // Without a MolocoConfig the depth passed to resolve is null.
        return ReflectionUtils3.resolve(FullscreenAd::class.java, adNetworkParams.loadedAd, config?.config?.md)
            ?: adNetworkParams.loadedAd
    }
}
