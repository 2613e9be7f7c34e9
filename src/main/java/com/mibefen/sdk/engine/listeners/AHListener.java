package com.mibefen.sdk.engine.listeners;

import com.mibefen.sdk.engine.AdBlockReason;

import java.util.Set;

/**
 * The app's listener for what the SDK finds on the ads it watches; it travels with each watched ad
 * (AdNetworkParams.publisherEvents) to the code that reports to the app.
 */
public interface AHListener {

    /** The ad was blocked: it is paused and will not be shown on. */
    default void onAdBlocked(AdIncidentInfo incidentInfo, Set<AdBlockReason> blockReasons) {
    }

    /** The ad matched report rules of the block list; it is shown, and reported to the backend. */
    default void onAdReported(AdIncidentInfo incidentInfo, Set<AdBlockReason> reportReasons) {
    }

    /** The ad passed the block list. */
    default void onAdVerified(AdIncidentInfo incidentInfo) {
    }
}
