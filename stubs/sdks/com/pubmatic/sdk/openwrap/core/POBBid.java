// Stand-in for the PubMatic OpenWrap SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.pubmatic.sdk.openwrap.core;

public class POBBid {
    private boolean won;

    public POBBid() {
    }

    public boolean hasWon() {
        return won;
    }

    public void setHasWon(boolean won) {
        this.won = won;
    }
}
