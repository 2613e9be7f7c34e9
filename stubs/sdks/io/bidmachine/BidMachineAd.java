// Stand-in for the BidMachine SDK class (not the real SDK): only the members this project uses; holds state plainly.
package io.bidmachine;

import io.bidmachine.models.AuctionResult;

public class BidMachineAd<A, B, C, D, E, F> {
    private AuctionResult auctionResult;

    public BidMachineAd() {
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    public void setAuctionResult(AuctionResult auctionResult) {
        this.auctionResult = auctionResult;
    }
}
