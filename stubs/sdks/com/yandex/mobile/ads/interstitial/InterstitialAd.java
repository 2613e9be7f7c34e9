// Stand-in for the Yandex Mobile Ads SDK interstitial (not the real SDK): only the members this project uses; holds state plainly.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdInfo;

public class InterstitialAd {
    private AdInfo info;
    private InterstitialAdEventListener adEventListener;
    // The served ad's raw response (JSON text), as the library finds it by reflection. Set by
    // whoever drives the ad.
    private String adResponse;

    public InterstitialAd() {
    }

    public AdInfo getInfo() {
        return info;
    }

    public void setInfo(AdInfo info) {
        this.info = info;
    }

    public InterstitialAdEventListener getAdEventListener() {
        return adEventListener;
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.adEventListener = listener;
    }

    public String getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(String adResponse) {
        this.adResponse = adResponse;
    }
}
