// Stand-in for the AppLovin (MAX) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAdRevenueListener;

public class MaxAdViewImpl {
    private MaxAdRevenueListener revenueListener;

    public MaxAdViewImpl() {
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }
}
