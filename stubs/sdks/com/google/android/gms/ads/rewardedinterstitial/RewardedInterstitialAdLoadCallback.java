// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK callback class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {
    public RewardedInterstitialAdLoadCallback() {
    }

    public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
