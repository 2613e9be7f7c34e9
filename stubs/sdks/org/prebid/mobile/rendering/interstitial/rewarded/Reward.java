// Stand-in for the Prebid Mobile SDK class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile.rendering.interstitial.rewarded;

public class Reward {
    public Reward() {
    }
}
