// Stand-in for the Yandex Mobile Ads SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdInfo;

public interface InterstitialAd {
    AdInfo getInfo();

    void setAdEventListener(InterstitialAdEventListener listener);
}
