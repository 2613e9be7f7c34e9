// Stand-in for the Nimbus SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.adsbynimbus.openrtb.response;

public class BidResponse {
    public String auction_id;

    public BidResponse() {
    }
}
