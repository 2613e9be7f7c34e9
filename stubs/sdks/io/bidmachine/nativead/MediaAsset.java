// Stand-in for the BidMachine SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package io.bidmachine.nativead;

public interface MediaAsset {
    String getRemoteUrl();
}
