/*
 * Reads the winning bid from a Prebid banner, interstitial or rewarded unit and stores its ad
 * markup and creative id through the parser base class.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.rendering.bidding.data.bid.Bid

class PrebidBidAdapter(adNetworkParams: AdNetworkParams) : PrebidBidParser(adNetworkParams) {

    override fun extractWinningBid(adView: WeakReference<Any?>) {
        try {
            // Works only while the ad data type is still UNKNOWN and the weak referent is alive;
            // any other view type yields no bid.
            if (getAdDataType() == AdDataType.UNKNOWN && adView.get() != null) {
                val winningBid: Bid? = when (val adViewObj = adView.get()) {
                    is BannerView -> {
                        adViewObj.bidResponse?.winningBid
                    }

                    is InterstitialAdUnit -> {
                        adViewObj.bidResponse?.winningBid
                    }

                    is RewardedAdUnit -> {
                        adViewObj.bidResponse?.winningBid
                    }

                    else -> {
                        null
                    }
                }
                // A missing bid response or winning bid leaves markup and creative id untouched,
                // and any exception is swallowed.
                winningBid?.let {
                    setAdMarkup(it.adm)
                    setCreativeId(it.crid)
                }
            }
        } catch (ignore: Exception) {
        }
    }
}
