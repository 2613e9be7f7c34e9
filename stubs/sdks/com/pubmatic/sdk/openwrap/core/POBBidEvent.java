// Stand-in for the PubMatic OpenWrap SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.pubmatic.sdk.openwrap.core;

public interface POBBidEvent {
    POBBid getBid();
}
