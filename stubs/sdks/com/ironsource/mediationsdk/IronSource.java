// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

public class IronSource {
    private static LevelPlayInterstitialListener levelPlayInterstitialListener;

    public IronSource() {
    }

    /**
     * Only stores the listener; no SDK events reach it unless the caller invokes it.
     */
    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        levelPlayInterstitialListener = listener;
    }

    /** The installed listener, for whoever plays the SDK's part and drives the ad. */
    public static LevelPlayInterstitialListener getLevelPlayInterstitialListener() {
        return levelPlayInterstitialListener;
    }

    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO
    }
}
