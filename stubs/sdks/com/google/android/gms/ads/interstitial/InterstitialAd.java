// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads.interstitial;

public class InterstitialAd {
    public InterstitialAd() {
    }
}
