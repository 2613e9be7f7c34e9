// Stand-in for the Unity LevelPlay SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.mediation.interstitial;

import com.ironsource.mediationsdk.IronSourceObject;

public class LevelPlayInterstitialAd {
    /** The ironSource mediation that loads and shows the ad (its waterfall's smashes). */
    private final IronSourceObject mediation = IronSourceObject.getInstance();
    private final String adUnitId;
    private LevelPlayInterstitialAdListener listener;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    /** The installed listener, for whoever plays the SDK's part and drives the ad. */
    public LevelPlayInterstitialAdListener getListener() {
        return listener;
    }
}
