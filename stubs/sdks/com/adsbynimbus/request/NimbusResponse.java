// Stand-in for the Nimbus SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.adsbynimbus.request;

import com.adsbynimbus.openrtb.response.BidResponse;

public class NimbusResponse {
    public final BidResponse bid;

    public NimbusResponse(BidResponse bid) {
        this.bid = bid;
    }
}
