/*
 * Holds the direct-mediation ActivityListeners of one ad. Each verdict is delivered to them on the
 * calling thread first, and then the matching AHListener callback is posted to the main thread.
 * The list is copy-on-write, so each delivery loop walks a snapshot and is not disturbed by
 * registrations made during it. Apart from the listeners, the only state is the displayed flag:
 * notifyAdDisplayed sets it, clear resets it and onAdNotVerified reads it.
 */
package p.haeg.mediation;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The events bridge of one watched ad: carries the verdicts of its handler to the app, that is to
 * the app's AHListener (on the main thread) and to the direct-mediation listeners registered with
 * addListener. The reports to the backend go from the handler's renderer (WebAdController).
 */
public class AdConfig2 {

    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so that a write from one thread is seen by onAdNotVerified running on another.
     */
    private volatile boolean adDisplayed;

    public void addListener(ActivityListener listener) {
        // Null listeners are ignored; a listener added twice is called twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The listener registered last, or null.
     */
    public ActivityListener getActivityListener() {
        return listeners.isEmpty() ? null : listeners.get(listeners.size() - 1);
    }

    /**
     * The ad is on screen: from now on a "validated on display" notice is final and is passed on.
     */
    public void notifyAdDisplayed() {
        adDisplayed = true;
    }

    public void clear() {
        listeners.clear();
        adDisplayed = false;
    }

    public void reportVerified(Object ad, AdFormat adFormat, AdSdk adSdk, String adUnitId, AHListener publisherListener) {
        // Direct listeners get no creative id for a verified ad.
        AdResult result = new AdResult(AdStateResult.VERIFIED);
        for (ActivityListener listener : listeners) {
            listener.onVerdict(ad, adFormat, adSdk, null, adUnitId, result);
        }
        if (publisherListener != null) {
            AdIncidentInfo info = ActivityListener.incidentInfo(ad, adFormat, adSdk, adUnitId, null);
            AdUtils.runOnMainThread(() -> publisherListener.onAdVerified(info));
        }
    }

    /**
     * A blocked or reported ad (either set may be empty): the state follows the weightier reasons.
     */
    public void reportBlocked(Object ad, AdFormat adFormat, AdSdk adSdk, String creativeId, String adUnitId, AHListener publisherListener, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String creativeUrl, String creativeDescription) {
        // changeAdStateIfNeeded is asked for BLOCKED when any block reason exists, and for
        // REPORTED otherwise.
        AdResult result = new AdResult(AdStateResult.UNKNOWN);
        result.blockReasons.addAll(blockReasons);
        result.reportReasons.addAll(reportReasons);
        result.changeAdStateIfNeeded(!blockReasons.isEmpty() ? AdStateResult.BLOCKED : AdStateResult.REPORTED);
        for (ActivityListener listener : listeners) {
            listener.onVerdict(ad, adFormat, adSdk, creativeId, adUnitId, result);
        }
        if (publisherListener != null) {
            AdIncidentInfo info = ActivityListener.incidentInfo(ad, adFormat, adSdk, adUnitId, creativeId);
            // Copies are taken now, so later changes to the caller's sets do not reach the posted
            // callback. The callback may call both onAdBlocked and onAdReported for one ad.
            Set<AdBlockReason> blocked = new HashSet<>(blockReasons);
            Set<AdBlockReason> reported = new HashSet<>(reportReasons);
            AdUtils.runOnMainThread(() -> {
                if (!blocked.isEmpty()) {
                    publisherListener.onAdBlocked(info, blocked);
                }
                if (!reported.isEmpty()) {
                    publisherListener.onAdReported(info, reported);
                }
            });
        }
    }

    /**
     * The ad could not be verified. A "validated on display" notice before the ad is displayed
     * is held back, because the display brings the verdict.
     */
    public void onAdNotVerified(Object ad, AdFormat adFormat, AdSdk adSdk, String adUnitId, DirectMediationAdNotVerifyReason reason, AHListener publisherListener) {
        // Any other reason, or this reason after the ad is displayed, is passed to the direct
        // listeners at once.
        if (reason == DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY && !adDisplayed) {
            return;
        }
        for (ActivityListener listener : listeners) {
            listener.onNotVerified(ad, adFormat, adSdk, adUnitId, reason);
        }
    }
}
