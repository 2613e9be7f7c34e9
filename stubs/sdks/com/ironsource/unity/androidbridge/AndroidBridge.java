// Stand-in for the ironSource LevelPlay Unity plug-in class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.unity.androidbridge;

import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

public class AndroidBridge {
    private static AndroidBridge instance;
    // Read by name, through reflection, by the project.
    private LevelPlayInterstitialListener mLevelPlayInterstitialWrapper;

    public AndroidBridge() {
    }

    public static synchronized AndroidBridge getInstance() {
        if (instance == null) {
            instance = new AndroidBridge();
        }
        return instance;
    }

    public void setLevelPlayInterstitialWrapper(LevelPlayInterstitialListener listener) {
        this.mLevelPlayInterstitialWrapper = listener;
    }
}
