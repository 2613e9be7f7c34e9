// Stand-in for the AppLovin (MAX) SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getAdUnitId();

    String getCreativeId();

    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();

    String getRevenuePrecision();

    String getDspName();

    String getDspId();

    AppLovinSdkUtils.Size getSize();

    MaxAdWaterfallInfo getWaterfall();
}
