// Stand-in for the AppLovin (MAX) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * A loaded MAX ad, as the SDK hands it to the app's listener. It keeps the ad object of the network
 * that served it (found by the library through reflection). Set by whoever drives the ad.
 */
public class MaxAdImpl implements MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final String networkPlacement;
    private final Object networkAd;
    private String creativeId;
    private MaxAdWaterfallInfo waterfall;

    public MaxAdImpl(String adUnitId, String networkName, String networkPlacement, Object networkAd) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.networkAd = networkAd;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setWaterfall(MaxAdWaterfallInfo waterfall) {
        this.waterfall = waterfall;
    }

    @Override public String getAdUnitId() { return adUnitId; }
    @Override public String getCreativeId() { return creativeId; }
    @Override public String getNetworkName() { return networkName; }
    @Override public String getNetworkPlacement() { return networkPlacement; }
    /**
     * Always 0 in this stub, whatever ad it holds, unlike MAX, which reports the served
     * impression's revenue.
     */
    @Override public double getRevenue() { return 0; }
    @Override public String getRevenuePrecision() { return null; }
    @Override public String getDspName() { return null; }
    @Override public String getDspId() { return null; }
    @Override public AppLovinSdkUtils.Size getSize() { return null; }
    @Override public MaxAdWaterfallInfo getWaterfall() { return waterfall; }
}
