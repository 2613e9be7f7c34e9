// Stand-in for the Prebid Mobile SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile.rendering.bidding.interfaces;

public interface BannerEventHandler {
}
