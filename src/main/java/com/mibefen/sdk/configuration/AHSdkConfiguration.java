/*
 * The Builder gathers settings over its defaults: enabled true, other flags false, empty arrays
 * and lists, no debug config. build passes the Builder to the private constructor, which copies
 * its settings into final fields. Arrays are cloned as each setter receives them and again on
 * every getter call. The two maps are copied into unmodifiable maps at build time, so later
 * Builder calls do not change their top-level entries in a configuration already built. One
 * Builder can build several configurations, each from its settings at that moment.
 */
package com.mibefen.sdk.configuration;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app hands to MibeFen.initialize: its API key and the settings it chooses. Built with
 * the Builder; every setting left unset keeps its default.
 */
public class AHSdkConfiguration {

    private final String apiKey;
    private final DebugConfig debugConfig;
    private final boolean muteAds;
    private final boolean enabled;
    private final AdFormat[] limitedAdFormats;
    private final boolean apsEnabled;
    private final Map<AdFormat, TimeLimitConfig> timeLimits;
    private final AdFormat[] adFormats;
    private final Map<AdSdk, Map<AdFormat, List<String>>> customAdapterMapping;
    private final AdSdk[] allowedAdNetworks;
    private final List<String> blockedGamIds;

    /**
     * Arrays are taken as the Builder holds them, without another clone; the getters clone them
     * instead.
     */
    private AHSdkConfiguration(Builder builder) {
        this.apiKey = builder.apiKey;
        this.debugConfig = builder.debugConfig;
        this.muteAds = builder.muteAds;
        this.enabled = builder.enabled;
        this.limitedAdFormats = builder.limitedAdFormats;
        this.apsEnabled = builder.apsEnabled;
        // Copying here means a withTimeLimit call after build leaves this configuration's map as
        // it was: build, then add a BANNER limit, and only a second build sees it.
        this.timeLimits = Collections.unmodifiableMap(new HashMap<>(builder.timeLimits));
        this.adFormats = builder.adFormats;
        this.customAdapterMapping = Collections.unmodifiableMap(new HashMap<>(builder.customAdapterMapping));
        this.allowedAdNetworks = builder.allowedAdNetworks;
        this.blockedGamIds = builder.blockedGamIds;
    }

    /** The app's API key; the backend gives the block list only to keys it knows. */
    public String getApiKey() {
        return apiKey;
    }

    /** Null when the app set no debug settings. */
    public DebugConfig getDebugConfig() {
        return debugConfig;
    }

    /** Whether the app asks for the ads' sound to be muted. */
    public boolean isMuteAds() {
        return muteAds;
    }

    /**
     * True unless the app calls withEnabled(false).
     */
    public boolean isEnabled() {
        return enabled;
    }

    /** The formats the app limits by time itself; empty means all. */
    public AdFormat[] getLimitedAdFormats() {
        // A fresh copy per call, so writing into the returned array does not change the
        // configuration.
        return limitedAdFormats.clone();
    }

    /**
     * False unless the app calls withApsEnabled(true).
     */
    public boolean isApsEnabled() {
        return apsEnabled;
    }

    /** The app's own time limits per format. */
    public Map<AdFormat, TimeLimitConfig> getTimeLimits() {
        // Unmodifiable: put or remove on it throws UnsupportedOperationException.
        return timeLimits;
    }

    /** The formats that wait for the remote config before they are shown; empty means none. */
    public AdFormat[] getAdFormats() {
        return adFormats.clone();
    }

    /** Per mediation SDK and format, the adapter names that the app maps to that SDK. */
    public Map<AdSdk, Map<AdFormat, List<String>>> customAdapterMapping() {
        return customAdapterMapping;
    }

    /** The ad networks the library watches; empty means all. */
    public AdSdk[] allowedAdNetworks() {
        return allowedAdNetworks.clone();
    }

    /** GAM ad unit ids and creative ids whose ads the library leaves unreported. */
    public List<String> getBlockedGamIds() {
        // Empty unless withBlockedGamIds was called; unmodifiable either way.
        return blockedGamIds;
    }

    /**
     * The app's debug settings: debug mode, and the domains to block as if the block list named
     * them.
     */
    public static class DebugConfig {
        private final boolean debug;
        private final List<String> blockDomains;

        public DebugConfig(boolean debug, String... blockDomains) {
            this.debug = debug;
            // With no domains passed this is an empty list, never null.
            this.blockDomains = Collections.unmodifiableList(Arrays.asList(blockDomains));
        }

        public boolean isDebug() {
            return debug;
        }

        public List<String> getBlockDomains() {
            return blockDomains;
        }
    }

    public static class Builder {
        private final String apiKey;
        private DebugConfig debugConfig;
        private boolean muteAds;
        private boolean enabled = true;
        /**
         * Empty arrays rather than null are the defaults, so the getters can clone without a null
         * check; a null array passed to a with… method throws NullPointerException at its clone.
         */
        private AdFormat[] limitedAdFormats = new AdFormat[0];
        private boolean apsEnabled;
        private final Map<AdFormat, TimeLimitConfig> timeLimits = new HashMap<>();
        private AdFormat[] adFormats = new AdFormat[0];
        private final Map<AdSdk, Map<AdFormat, List<String>>> customAdapterMapping = new HashMap<>();
        private AdSdk[] allowedAdNetworks = new AdSdk[0];
        private List<String> blockedGamIds = Collections.emptyList();

        public Builder(String apiKey) {
            // The key is stored as given; nothing here checks it for null.
            this.apiKey = apiKey;
        }

        public Builder withDebugConfig(DebugConfig debugConfig) {
            this.debugConfig = debugConfig;
            return this;
        }

        public Builder withMuteAds(boolean muteAds) {
            this.muteAds = muteAds;
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder withLimitedAdFormats(AdFormat... adFormats) {
            this.limitedAdFormats = adFormats.clone();
            return this;
        }

        public Builder withApsEnabled(boolean apsEnabled) {
            this.apsEnabled = apsEnabled;
            return this;
        }

        public Builder withTimeLimit(AdFormat adFormat, TimeLimitConfig timeLimit) {
            // A second limit for the same format replaces the first.
            this.timeLimits.put(adFormat, timeLimit);
            return this;
        }

        public Builder withAdFormats(AdFormat... adFormats) {
            this.adFormats = adFormats.clone();
            return this;
        }

        public Builder withCustomAdapterMapping(AdSdk mediationSdk, AdFormat adFormat, String... adapterNames) {
            // The per-SDK map is made on first use: calls for one SDK with INTERSTITIAL and then
            // BANNER leave one inner map with two entries, and repeating a format replaces its
            // list.
            Map<AdFormat, List<String>> formats = customAdapterMapping.get(mediationSdk);
            if (formats == null) {
                formats = new HashMap<>();
                customAdapterMapping.put(mediationSdk, formats);
            }
            formats.put(adFormat, Collections.unmodifiableList(Arrays.asList(adapterNames)));
            return this;
        }

        public Builder withAllowedAdNetworks(AdSdk... adNetworks) {
            this.allowedAdNetworks = adNetworks.clone();
            return this;
        }

        public Builder withBlockedGamIds(String... ids) {
            // ids is cloned before wrapping, so changing the caller's array later does not change
            // the list.
            this.blockedGamIds = Collections.unmodifiableList(Arrays.asList(ids.clone()));
            return this;
        }

        public AHSdkConfiguration build() {
            return new AHSdkConfiguration(this);
        }
    }
}
