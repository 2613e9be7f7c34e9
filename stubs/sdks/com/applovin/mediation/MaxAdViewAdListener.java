// Stand-in for the AppLovin (MAX) SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
