// Stand-in for the AppLovin (MAX) SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.mediation.adapter.listeners;

public interface MaxRewardedAdapterListener {
    void onRewardedAdHidden();
}
