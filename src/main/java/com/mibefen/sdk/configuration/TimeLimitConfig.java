/*
 * Collects time limits for a format into a map from seconds to SDK lists. A LinkedHashMap keeps
 * the limits in the order they were first appended. getTimeLimitInSeconds returns that same map,
 * so changes a caller makes to it change this config.
 */
package com.mibefen.sdk.configuration;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Time limits of one full-screen format: each limit in seconds with the SDKs it applies to. A limit
 * with no SDKs applies to the default SDKs of the format.
 */
public class TimeLimitConfig {

    /**
     * The format these limits are for.
     */
    private final AdFormat adFormat;
    private final Map<Integer, List<AdSdk>> timeLimitInSeconds = new LinkedHashMap<>();

    public TimeLimitConfig(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public TimeLimitConfig appendConfig(int timeLimitSeconds) {
        return appendConfig(timeLimitSeconds, Collections.emptyList());
    }

    /**
     * Appending a limit again adds the SDKs to those it already has.
     */
    public TimeLimitConfig appendConfig(int timeLimitSeconds, List<AdSdk> adSdks) {
        // Example: appendConfig(10) then appendConfig(10, [ADMOB]) gives {10: [ADMOB]}. Appending
        // [ADMOB] twice gives [ADMOB, ADMOB], because the list keeps duplicates.
        List<AdSdk> sdks = timeLimitInSeconds.get(timeLimitSeconds);
        if (sdks == null) {
            sdks = new ArrayList<>();
            timeLimitInSeconds.put(timeLimitSeconds, sdks);
        }
        sdks.addAll(adSdks);
        return this;
    }

    public Map<Integer, List<AdSdk>> getTimeLimitInSeconds() {
        return timeLimitInSeconds;
    }
}
