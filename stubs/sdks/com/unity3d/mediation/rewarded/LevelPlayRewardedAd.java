// Stand-in for the Unity LevelPlay SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.mediation.rewarded;

public class LevelPlayRewardedAd {
    private final String adUnitId;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
