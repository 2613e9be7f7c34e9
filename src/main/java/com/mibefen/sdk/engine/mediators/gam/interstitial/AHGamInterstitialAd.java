package com.mibefen.sdk.engine.mediators.gam.interstitial;

/**
 * The app's handle on a GAM interstitial, handed over before the ad loads.
 */
public class AHGamInterstitialAd {
}
