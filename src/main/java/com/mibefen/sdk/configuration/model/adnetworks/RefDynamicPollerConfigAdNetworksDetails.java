/*
 * Holds three plain values. Any field the config leaves unset stays 0, so a missing entry gives a
 * zero delay, a zero timeout and a multiplier of 0.
 */
package com.mibefen.sdk.configuration.model.adnetworks;

/**
 * Remote settings of a poller that retries a lookup: the first delay, the factor each later delay
 * grows by, and when it gives up.
 */
public class RefDynamicPollerConfigAdNetworksDetails {
    private long initialDelayMS;
    private long timeoutMS;
    private double delayMultiplier;

    public long getInitialDelayMS() {
        return initialDelayMS;
    }

    public long getTimeoutMS() {
        return timeoutMS;
    }

    public double getDelayMultiplier() {
        return delayMultiplier;
    }
}
