/*
 * Ad event kinds. getValue lower-cases the name with Locale.US, so INTERSTITIAL_TIME_LIMIT gives
 * interstitial_time_limit whatever the device locale is.
 */
package p.haeg.mediation;

import java.util.Locale;

/**
 * The kinds of ad events sent under "eventType"; the value is the lower-case name.
 */
public enum EventType {
    INTERSTITIAL_TIME_LIMIT,
    REWARDED_TIME_LIMIT,
    INTERSTITIAL_CLICKS_THRESHOLD_BLOCKING,
    REWARDED_CLICKS_THRESHOLD_BLOCKING,
    AUTOPLAY_SOUND;

    public String getValue() {
        return name().toLowerCase(Locale.US);
    }
}
