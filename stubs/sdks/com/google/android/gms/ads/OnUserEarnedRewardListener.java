// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
