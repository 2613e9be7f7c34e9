// Stand-in for the Pangle SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
