/*
 * Contract between AdllyBridge and its controller. Each call passes the WebView weakly, so the
 * controller must check that the view is still there.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

/**
 * What AdllyBridge tells its AdController: WebViews it saw, messages of the wrapper script, the
 * rules that matched and the blocks they caused.
 */
public interface AdViewCallbacks {

    void onViewAttached(WeakReference<WebView> view);

    void onMessage(String message);

    void onViewReady(WeakReference<WebView> view, List<AdBlockRule> rules, SafeCallable onDone);

    void onViewUpdate(WeakReference<WebView> view, List<AdBlockRule> rules, boolean applyPatch, boolean includeBanners);

    void onViewEvent(WeakReference<WebView> view, String raw);

    /**
     * AdllyBridge calls this for a block rule, with that rule's reason as the only entry in the
     * set.
     */
    void onViewBlocked(WeakReference<WebView> view, Set<AdBlockReason> blockReasons, String creativeUrl, String description);

    /**
     * AdllyBridge calls this for a report rule, with an empty block set and the rule's reason as
     * the only report reason.
     */
    void onViewBlockedDetailed(WeakReference<WebView> view, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String creativeUrl, String description);

    /**
     * True once a report rule matched the ad.
     */
    boolean isReady();

    /**
     * True once a block rule matched the ad.
     */
    boolean isActive();

    void onDetach();
}
