// Stand-in for the AppLovin (MAX) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.mediation.ads;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    // The project finds the implementation object by its type, through reflection.
    private final MaxFullscreenAdImpl fullscreenAd = new MaxFullscreenAdImpl();
    private final String adUnitId;
    private MaxAdRevenueListener revenueListener;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The installed revenue listener, for whoever plays the SDK's part and pays the revenue. */
    public MaxAdRevenueListener getRevenueListener() {
        return revenueListener;
    }
}
