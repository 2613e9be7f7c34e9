// Stand-in for the BidMachine SDK class (not the real SDK): only the members this project uses; holds state plainly.
package io.bidmachine;

import io.bidmachine.models.AuctionResult;

import java.util.Map;

public class BidMachineAd<A, B, C, D, E, F> {
    private AuctionResult auctionResult;
    // The served ad's data by key (the creative's markup among them), as the library finds it by
    // reflection. Set by whoever drives the ad.
    private Map<String, Object> adData;

    public BidMachineAd() {
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    public void setAuctionResult(AuctionResult auctionResult) {
        this.auctionResult = auctionResult;
    }

    public void setAdData(Map<String, Object> adData) {
        this.adData = adData;
    }
}
