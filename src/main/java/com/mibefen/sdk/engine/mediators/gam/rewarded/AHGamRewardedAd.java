/*
 * A holder created empty that receives the loaded RewardedAd later. Note that the getter and
 * setter names differ: getGamRewardedAd and setRewardedAd.
 */
package com.mibefen.sdk.engine.mediators.gam.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * The app's handle on a GAM rewarded ad, handed over before the ad loads; the watcher keeps the
 * loaded RewardedAd in it.
 */
public class AHGamRewardedAd {

    /**
     * Null until setRewardedAd runs.
     */
    private RewardedAd rewardedAd;

    public RewardedAd getGamRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
