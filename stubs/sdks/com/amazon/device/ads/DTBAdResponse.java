// Stand-in for the Amazon APS SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.amazon.device.ads;

public class DTBAdResponse {
    private String crid;
    private String bidId;

    public DTBAdResponse() {
    }

    public String getCrid() {
        return crid;
    }

    public void setCrid(String crid) {
        this.crid = crid;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }
}
