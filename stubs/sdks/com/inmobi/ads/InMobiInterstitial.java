// Stand-in for the InMobi SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.inmobi.ads;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
    private InterstitialAdEventListener listener;
    private String adMarkup;

    /**
     * The SDK constructor takes a Context, a placement id and a listener; this one takes none.
     */
    public InMobiInterstitial() {
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /** The loaded ad's markup, as the SDK keeps it. */
    public void setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup;
    }
}
