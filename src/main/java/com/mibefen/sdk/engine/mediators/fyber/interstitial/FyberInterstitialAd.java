/*
 * An immutable holder of one placement id fixed at construction; a different placement needs a new
 * instance.
 */
package com.mibefen.sdk.engine.mediators.fyber.interstitial;

/**
 * The app's handle on a Fyber interstitial and its placement.
 */
public class FyberInterstitialAd {

    private final String placementId;

    public FyberInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
