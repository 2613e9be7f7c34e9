// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.mediationsdk;

import java.util.ArrayList;
import java.util.List;

public class IronSourceObject {
    private static final IronSourceObject instance = new IronSourceObject();

    /** The interstitial smashes (one per network instance) of the current waterfall. */
    private final List<InterstitialSmash> mInterstitialSmashes = new ArrayList<>();

    public static IronSourceObject getInstance() {
        return instance;
    }

    public List<InterstitialSmash> getInterstitialSmashes() {
        return mInterstitialSmashes;
    }
}
