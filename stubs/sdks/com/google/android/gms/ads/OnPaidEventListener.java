// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
