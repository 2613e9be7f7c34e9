/*
 * An immutable holder of one placement id, fixed at construction and read back unchanged through
 * getPlacementId.
 */
package com.mibefen.sdk.engine.mediators.levelplay.interstitial;

/**
 * The app's handle on an ironSource (LevelPlay legacy) interstitial, to hand to
 * MibeFen.addInterstitial; ironSource's legacy API has no ad object of its own.
 */
public class IronsourceInterstitialAd {

    private final String placementId;

    /**
     * The id is kept exactly as passed, so an empty string reaches callers as an empty string and
     * selects the default placement.
     */
    public IronsourceInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    /** The placement shown; empty for the default interstitial placement. */
    public String getPlacementId() {
        return placementId;
    }
}
