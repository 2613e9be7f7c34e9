// Stand-in for the Moloco SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.moloco.sdk.internal.publisher;

import com.moloco.sdk.publisher.FullscreenAd;

/** A Moloco interstitial: its ad unit and, once loaded, the markup of the bid it won with. */
public class InterstitialAdImpl implements FullscreenAd {
    private final String adUnitId;
    private String adm;

    public InterstitialAdImpl(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }
}
