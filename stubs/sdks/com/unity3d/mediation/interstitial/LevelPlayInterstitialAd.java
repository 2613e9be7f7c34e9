// Stand-in for the Unity LevelPlay SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.mediation.interstitial;

public class LevelPlayInterstitialAd {
    private final String adUnitId;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
