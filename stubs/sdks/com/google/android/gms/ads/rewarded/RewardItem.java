// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
