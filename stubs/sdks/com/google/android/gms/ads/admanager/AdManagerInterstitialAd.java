// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdManagerInterstitialAd {
    /**
     * Constructible here, though the SDK's class is abstract.
     */
    public AdManagerInterstitialAd() {
    }

    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }
}
