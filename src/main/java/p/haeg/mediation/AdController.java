/*
 * Routes events from an ad web view and its page lifecycle to the host, bridge, session and timer
 * that the controller holds. The bridge reports through `callbacks` and the session reports
 * through `viewCallbacks`. `start` must run before the timer-driven paths do anything: until a
 * timer is set, every callback that needs it returns early. `release` gives the timer one last
 * data-ready signal and drops it, releases the session, clears the bridge, and nulls the view
 * handler, the view reference and the host.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Delegates web view and lifecycle callbacks to the host, bridge, session and timer objects.
 */
public class AdController {

    /**
     * Not final because `release` sets it to null; `isReady`, `isActive`, `onClosed` and
     * `attachView` check for that.
     */
    public AdHost host;
    public final AdllySession session;
    public final AdllyBridge bridge;
    /**
     * Null until `start` assigns it and null again after `release`, so most callbacks test it
     * first.
     */
    public AdTimer adllyTimer;

    /**
     * Weak, so the controller does not keep the ad view alive; `release` clears it.
     */
    public final WeakReference<Object> viewRef;

    /**
     * Passed to `bridge.bindBackProtection` on page load while the host is not yet created; nulled
     * by `release`.
     */
    public Object viewHandler;

    public AdController(AdHost host, AdFormat format, Object adView, Object viewHandler, AdConfig config, boolean shouldPreventMobSdkUsage) {
        this.host = host;
        this.viewRef = new WeakReference<>(adView);
        this.viewHandler = viewHandler;
        // `callbacks` and `viewCallbacks` are field initializers, so they are already assigned
        // when the constructor body passes them to the bridge and session.
        this.bridge = new AdllyBridge(config, callbacks);
        this.session = new AdllySession(viewCallbacks, format, shouldPreventMobSdkUsage);
    }

    /**
     * Events raised by the bridge; timer-bound ones are dropped while no timer is set.
     */
    public final AdViewCallbacks callbacks = new AdViewCallbacks() {
        @Override
        public void onViewAttached(WeakReference<WebView> view) {
            if (adllyTimer == null)
                return;
            adllyTimer.onWebViewAttached(view);
        }

        @Override
        public void onMessage(String message) {
            if (adllyTimer == null)
                return;
            adllyTimer.setAdSessionId(message);
        }

        @Override
        public void onViewReady(WeakReference<WebView> wvFirst, List<AdBlockRule> rules, SafeCallable widgetExtra) {
            if (adllyTimer == null)
                return;
            // The bridge's current `viewTimer` goes to the timer before the first view is
            // rendered, so rendering sees up-to-date data.
            adllyTimer.onDataReady(bridge.viewTimer);
            adllyTimer.renderWithCallback(wvFirst, rules, widgetExtra);

        }

        @Override
        public void onViewUpdate(WeakReference<WebView> wvNext, List<AdBlockRule> rules, boolean applyPatch, boolean includeBanners) {
            if (adllyTimer == null)
                return;
            adllyTimer.renderAd(wvNext, rules, applyPatch, includeBanners, null);
        }

        @Override
        public void onViewEvent(WeakReference<WebView> wvCurrTop, String raw) {
            if (adllyTimer == null)
                return;
            adllyTimer.onPageLoaded(wvCurrTop, raw);
        }

        @Override
        public void onViewBlocked(WeakReference<WebView> wvCurrTop, Set<AdBlockReason> blockReasons, String category, String tag) {
            host.handleBlock(wvCurrTop, blockReasons, category, tag);
        }

        @Override
        public void onViewBlockedDetailed(WeakReference<WebView> webView, Set<AdBlockReason> allRules, Set<AdBlockReason> filteredRules, String category, String tag) {
            host.handleBlock(webView, allRules, filteredRules, category, tag);
        }


        // Both checks return false once `release` has nulled the host.
        @Override
        public boolean isReady() {
            return host != null && host.isPrepared();
        }

        @Override
        public boolean isActive() {
            return host != null && host.isCreated();
        }

        @Override
        public void onDetach() {
            host.attachListeners();
        }

    };

    /**
     * Events raised by the session about the ad's display lifecycle.
     */
    public final AdllyViewCallbacks viewCallbacks = new AdllyViewCallbacks() {
        @Override
        public void onReady() {
            if (adllyTimer == null)
                return;
            adllyTimer.onDataReady(bridge.viewTimer);
        }

        @Override
        public void onClosed() {
            // The timer flags and the bridge are reset and the host is told only when a timer is
            // set; otherwise a close does nothing.
            if (adllyTimer != null) {
                adllyTimer.resetFlags();
                bridge.reset();
                if (host != null)
                    host.onViewStateChanged();
            }
        }

        @Override
        public void onResumed() {
            if (adllyTimer == null)
                return;
            adllyTimer.copyResponse();
        }

        @Override
        public void onPaused() {
            if (adllyTimer == null)
                return;
            adllyTimer.onRelease();
        }

        @Override
        public void onPageError(WeakReference<WebView> view, boolean isTried, String description) {
            // Errors are collected only for a tried load while the host is not yet created.
            if (!host.isCreated() && isTried) {
                bridge.collectError(view, description);
            }
        }

        @Override
        public void onPageLoaded(WeakReference<WebView> view, String url, boolean isTimerEnabled) {
            if (adllyTimer == null)
                return;
            adllyTimer.onHtmlReady(view, url, isTimerEnabled);
            if (viewHandler != null && !host.isCreated()) {
                bridge.bindBackProtection(view, viewHandler);
            }
        }

        @Override
        public boolean shouldOverrideSet(WeakReference<WebView> view, boolean isTried, Set<String> urls) {
            // Decision order: an untried request is not overridden, a created host overrides
            // everything, otherwise the bridge checks the URL set. For example, with `isTried`
            // true and the host not created, the result is `bridge.shouldOverrideUrlSet`.
            if (!isTried) return false;
            if (host.isCreated())
                return true;
            return bridge.shouldOverrideUrlSet(view, urls);
        }

        @Override
        public boolean shouldOverrideArray(WeakReference<WebView> view, boolean isTried, JSONArray urls) {
            if (!isTried) return false;
            if (host.isCreated())
                return true;
            return bridge.shouldOverrideUrlArray(view, urls);
        }

        @Override
        public void onRelease() {
            // A release requested by the session tears down this whole controller.
            release();
        }
    };

    /**
     * Registered on the timer in `start`, so a stop from the timer pauses the session.
     */
    public final StopListener lifecycleListener = new StopListener() {
        @Override
        public void onStop() {
            if (session == null)
                return;
            session.pause();
        }
    };

    public void resume() {
        if (session == null)
            return;
        session.resume();
    }

    public void setTimeout(long timeout) {
        if (adllyTimer == null)
            return;
        adllyTimer.scheduleEvent(timeout);
    }

    public void attachView(WebView view) {
        if (session != null) {
            session.attachView(view);
            if (host != null)
                host.onViewStateChanged();
        }
    }

    public void setClickThreshold(ClickThresholdData.ClickThresholdItem threshold) {
        if (adllyTimer == null)
            return;
        adllyTimer.onClickThreshold(threshold);
    }

    /**
     * The timer must be assigned before `setListener` is called on it and before the session is
     * bound; a null timer throws at the `setListener` call.
     */
    public void start(AdAdapter2 binding, AdTimer adllyTimer) {
        this.adllyTimer = adllyTimer;
        this.adllyTimer.setListener(lifecycleListener);
        session.bind(binding);
    }

    public boolean isAllowed(Set<String> urls) {
        if (session == null)
            return false;
        return session.isAllowed(urls);
    }

    public AdResult getAdResult() {
        return bridge.getAdResult();
    }

    public WebView getWebView() {
        return session.getWebView();
    }

    public void reset() {
        bridge.reset();
    }

    public void pause() {
        if (session == null)
            return;
        session.pause();
    }

    /**
     * The timer receives the bridge's last `viewTimer` before it is released, then the field is
     * nulled so later callbacks skip it.
     */
    public void release() {
        if (adllyTimer != null) {
            if (bridge != null) adllyTimer.onDataReady(bridge.viewTimer);
            adllyTimer.release();
            adllyTimer = null;
        }
        if (session != null) {
            session.release();
        }
        if (bridge != null) {
            bridge.clear();
        }
        viewHandler = null;
        if (viewRef != null) {
            viewRef.clear();
        }
        host = null;
    }

}
