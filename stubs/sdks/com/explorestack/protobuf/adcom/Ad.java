// Stand-in for the BidMachine SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.explorestack.protobuf.adcom;

public class Ad {
    public Ad() {
    }
}
