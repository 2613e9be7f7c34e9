// Stand-in for the ironSource SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.mediationsdk.sdk;

public interface InterstitialSmashListener {
    void onInterstitialAdClosed();
}
