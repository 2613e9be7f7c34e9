// Stand-in for the AdMob AppLovin mediation adapter class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.ads.mediation.applovin;

/**
 * Extends nothing here, unlike the SDK class, which is an RtbAdapter.
 */
public class AppLovinMediationAdapter {
    public AppLovinMediationAdapter() {
    }
}
