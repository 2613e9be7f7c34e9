// Stand-in for the PubMatic OpenWrap SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.pubmatic.sdk.openwrap.core;

public class POBBid {
    private boolean won;
    private String creative;
    private String creativeId;
    private String id;

    public POBBid() {
    }

    public boolean hasWon() {
        return won;
    }

    public void setHasWon(boolean won) {
        this.won = won;
    }

    public String getCreative() {
        return creative;
    }

    public void setCreative(String creative) {
        this.creative = creative;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
