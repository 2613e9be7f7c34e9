// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

public class InterstitialSmash implements NetworkInitializationListener {
    public enum SMASH_STATE {
        INIT_IN_PROGRESS,
        LOADING,
        LOADED,
        SHOW,
        SHOWING
    }

    private SMASH_STATE mState;
    private AbstractAdapter mAdapter;
    private ImpressionData mImpressionData;
    /** The ad data (server data, configuration) the instance loaded with. */
    private AdData mAdData;

    public InterstitialSmash(AbstractAdapter adapter) {
        this.mAdapter = adapter;
        this.mState = SMASH_STATE.INIT_IN_PROGRESS;
    }

    public void setState(SMASH_STATE state) {
        this.mState = state;
    }

    public void setImpressionData(ImpressionData impressionData) {
        this.mImpressionData = impressionData;
    }

    public void setAdData(AdData adData) {
        this.mAdData = adData;
    }
}
