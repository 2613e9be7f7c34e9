// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK callback class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public RewardedAdLoadCallback() {
    }

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
