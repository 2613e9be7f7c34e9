/*
 * Decides which bidder factory handles a GAM ad served through in-app bidding. match needs a
 * Prebid object for the ad's format and unit. It takes the bidder id from the extractor's
 * placement id, or else from findCacheId, and turns it into a banner or native factory.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Matches a GAM ad that a Prebid bid won: the bidder id is the value read from the GAM ad's JSON,
 * or, without an extractor, the Prebid cache id found in the loaded ad. Gives the bidder factory
 * of a banner or native ad, or null for other formats and without a Prebid bid or bidder id.
 */
class GamAuctionMatcher(private val adNetworkParams: AdNetworkParams) : AdapterResolver {

    override fun match(metaDataExtractor: AdDataExtractor<*>?): AdapterFactory? {
        val extraData = adNetworkParams.mediatorExtraData
        // Without in-app bidding, or without a Prebid object for this format and unit, the match
        // ends with null before any search.
        adNetworkParams.inAppBidding?.getPrebidObject(extraData.adFormat, extraData.adUnitId) ?: return null
        // A blank placement id counts as missing, so "  " falls through to the cache-id search.
        val bidderUUID = metaDataExtractor?.getPlacementId()?.takeIf { it.isNotBlank() }
            ?: findCacheId()
            ?: return null
        return when (extraData.adFormat) {
            AdFormat.BANNER -> AdNetworkFactory(bidderUUID)
            AdFormat.NATIVE -> BidderInfo(InAppBiddingAdapter(), bidderUUID)
            else -> null
        }
    }

    /**
     * The cache id in the map that holds it inside the loaded ad, searched to the GAM JSON depth.
     */
    private fun findCacheId(): String? {
        val extraData = adNetworkParams.mediatorExtraData
        val md = (AdConfigManager.getDefaultInstance().getAdapter(AdSdk.GAM, extraData.adFormat) as? AdConfigBase)
            ?.jsonConfig?.getActualMd(extraData.mediatorSdk, extraData.adFormat)
        val result = AdDataFactory.findByKey(adNetworkParams.loadedAd ?: return null, KEY_CACHE_ID, md)
        // The search result's parent must be a map. The key is read from that map again and is
        // kept only if its value is a String.
        return (result?.parent as? Map<*, *>)?.get(KEY_CACHE_ID) as? String
    }

    companion object {
        private const val KEY_CACHE_ID = "hb_cache_id"
    }
}
