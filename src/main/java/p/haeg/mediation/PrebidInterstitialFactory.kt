/*
 * Chooses first between two bid extractors, then between two handlers. PrebidBidAdapter is tried
 * first, and ExtraResponseIdAdapter is tried only when the first finds no markup. Whichever
 * extractor is kept is stored as adController.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * Builds the handler of a Prebid interstitial. The winning bid is read from the Prebid ad unit,
 * or else by the id a Prebid mediation adapter left in the mediator's ad. A VAST bid gets the
 * video handler, any other bid the MRAID handler.
 */
internal class PrebidInterstitialFactory : AdFactory {

    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        val adRef = WeakReference<Any?>(adNetworkParams.loadedAd)
        var extractor: PrebidMetaDataExtractor = PrebidBidAdapter(adNetworkParams)
        extractor.extractWinningBid(adRef)
        // A null or empty markup counts as no bid, so a bid that has only a creative id still
        // falls back.
        if (!extractor.hasWinningBid()) {
            extractor = ExtraResponseIdAdapter(adNetworkParams)
            extractor.extractWinningBid(adRef)
        }
        // The handler reads the extractor from the params while it is built.
        adNetworkParams.adController = extractor
        // An extractor with no bid keeps the UNKNOWN type, so it goes to the MRAID handler.
        return if (extractor.adDataType == AdDataType.VAST) PrebidInterstitialAdapter4(adNetworkParams) else PrebidInterstitialAdapter3(adNetworkParams)
    }
}
