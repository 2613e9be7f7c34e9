/*
 * Describes one loaded ad to its handler. Only the two SDKs, the unit id, onAdLoaded and release
 * must be implemented. Every other member has a default that reports nothing or does nothing, so
 * an implementation overrides only what its network exposes.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;

import java.util.Set;

/**
 * Tracks one loaded network ad for its handler and the web view session: what the ad is (SDKs,
 * ids, size, creative), and the hooks to act on it. A value a network cannot give is null.
 */
public interface AdAdapter2 {

    AdSdk getAdSdk();

    AdSdk getMediatorSdk();

    String getAdUnitId();

    void onAdLoaded(Object ad);

    /**
     * After release, the getters that read the ad may have nothing to return.
     */
    void release();

    default String getPlacementId() {
        return null;
    }

    default String getQueryId() {
        return null;
    }

    /**
     * The creative id found in the given object (the loaded ad, or a view of it).
     */
    default String resolveAdId(Object adObject) {
        return null;
    }

    default String getCustomId(WebView webView) {
        return null;
    }

    default String getBiddingId() {
        return null;
    }

    default AdSize getAdSize() {
        return null;
    }

    default AdType getAdType() {
        return null;
    }

    default CreativeType getState() {
        // The only default that is neither null nor false: UNKNOWN.
        return CreativeType.UNKNOWN;
    }

    default AdDataHolder<?> getDataHolder() {
        return null;
    }

    default String getVastContent() {
        return null;
    }

    default String getDataPayload() {
        return null;
    }

    default String getHtml() {
        return null;
    }

    default String getTag() {
        return null;
    }

    default Set<String> getUrls() {
        return null;
    }

    default ViewGroup getContainerView() {
        return null;
    }

    /**
     * False when blocking is off for this ad: it is then only watched, never blocked.
     */
    default boolean isReady() {
        // The default is true, so blocking stays on unless an implementation overrides this.
        return true;
    }

    default boolean isParamsSupported(AdRequestPayload params) {
        // The default is false, so an implementation must opt in before a request payload counts
        // as supported.
        return false;
    }

    default boolean isForegroundAware() {
        // The foreground hooks below default to empty bodies, which matches this default of false.
        return false;
    }

    default void checkForegroundActivity() {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void attachActivity(Activity activity) {
    }

    /**
     * Called when the ad is blocked, for trackers that can stop the ad's rendering.
     */
    default void pauseRendering() {
    }

    default void pause() {
    }
}
