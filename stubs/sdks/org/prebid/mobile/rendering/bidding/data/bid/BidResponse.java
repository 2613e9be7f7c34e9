// Stand-in for the Prebid Mobile SDK class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.prebid.mobile.configuration.AdUnitConfiguration;

public class BidResponse {
    private Bid winningBid;
    private AdUnitConfiguration adUnitConfiguration;

    public BidResponse() {
    }

    public Bid getWinningBid() {
        return winningBid;
    }

    public void setWinningBid(Bid winningBid) {
        this.winningBid = winningBid;
    }

    public AdUnitConfiguration getAdUnitConfiguration() {
        return adUnitConfiguration;
    }

    public void setAdUnitConfiguration(AdUnitConfiguration adUnitConfiguration) {
        this.adUnitConfiguration = adUnitConfiguration;
    }
}
