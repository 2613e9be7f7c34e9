// Stand-in for the Yandex Mobile Ads SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdRequestError;

public interface InterstitialAdLoadListener {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdFailedToLoad(AdRequestError error);
}
