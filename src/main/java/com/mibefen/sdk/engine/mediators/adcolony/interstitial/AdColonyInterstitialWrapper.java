package com.mibefen.sdk.engine.mediators.adcolony.interstitial;

/**
 * The app's handle on an AdColony interstitial, handed over before the zone is requested.
 */
public class AdColonyInterstitialWrapper {
}
