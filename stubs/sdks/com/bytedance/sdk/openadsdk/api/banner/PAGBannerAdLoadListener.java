// Stand-in for the Pangle SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onAdLoaded(PAGBannerAd bannerAd);

    void onError(int code, String message);
}
