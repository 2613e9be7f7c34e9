/*
 * A holder created empty that receives its RewardedInterstitialAd through the setter once loading
 * finishes. Until then the getter returns null, and a later set replaces whatever ad was stored
 * before.
 */
package com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * The app's handle on a GAM rewarded interstitial, handed over before the ad loads; the watcher
 * keeps the loaded ad in it.
 */
public class AHGAMRewardedInterstitialAd {

    private RewardedInterstitialAd rewardedInterstitialAd;

    public RewardedInterstitialAd getRewardedInterstitialAd() {
        return rewardedInterstitialAd;
    }

    public void setRewardedInterstitialAd(RewardedInterstitialAd rewardedInterstitialAd) {
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }
}
