// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class AdMobInterstitialAdapter {
    /** The loaded AdMob interstitials, by AdMob ad unit id. */
    private final Map<String, InterstitialAd> mAdUnitIdToAd = new HashMap<>();

    public Map<String, InterstitialAd> getAdUnitIdToAd() {
        return mAdUnitIdToAd;
    }
}
