/*
 * Turns an adapter class name into an AdSdk through the adapters map, which takes names by exact
 * match, so case and package must agree.
 */
package com.mibefen.sdk.configuration.model.adapter;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Map;

/**
 * One entry of the config's "adapters" array: for an ad format, the mediation adapter class names
 * that ad data may report, each with the id of the network it loads.
 */
public class RefAdapterConfigDetails {
    private AdFormat adFormat;
    private Map<String, Integer> adapters;

    public AdFormat getAdFormat() {
        return adFormat;
    }

    /** The network of the named adapter; NONE when the name is not listed. */
    public AdSdk getAdSdkByAdapterName(String adapterName) {
        // A null map, an unlisted name, or an id no SDK has all end in NONE through
        // AdSdk.valueFrom.
        Integer id = adapters != null ? adapters.get(adapterName) : null;
        return AdSdk.valueFrom(id);
    }
}
