// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.adapters.admob;

import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.IronSource;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdapter extends AbstractAdapter {
    /** The per-ad-unit adapters of the network, by ironSource ad unit. */
    private final Map<IronSource.AD_UNIT, Object> mAdUnitAdapters = new HashMap<>();

    public AdMobAdapter() {
        mAdUnitAdapters.put(IronSource.AD_UNIT.INTERSTITIAL, new AdMobInterstitialAdapter());
    }

    public AdMobInterstitialAdapter getInterstitialAdapter() {
        return (AdMobInterstitialAdapter) mAdUnitAdapters.get(IronSource.AD_UNIT.INTERSTITIAL);
    }
}
