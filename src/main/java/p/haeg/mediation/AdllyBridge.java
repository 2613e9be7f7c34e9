/*
 * Connects an ad's WebView to the block-list rules and to its controller. Every entry point first
 * runs seeView, which registers this object as the page's JavaScript bridge whenever a new WebView
 * appears. AdConfig turns ad data and navigated URLs into rules, and apply records each matching
 * rule in adResult and calls back. reset starts a new ad on the same bridge; clear detaches the
 * controller, so later calls stop early.
 */
package p.haeg.mediation;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks what the ad's WebView loads against the block list (through AdConfig) and keeps the
 * result; it also receives the wrapper script's messages (window.adllyBridge.postMessage).
 */
public class AdllyBridge {

    public static final String JS_NAME = "adllyBridge";

    public AdConfig config;
    public AdViewCallbacks callbacks;
    /**
     * The ad's own data as the bridge last read it, for the renderer's reports.
     */
    public DataLoadedEvent<String> viewTimer = new DataLoadedEvent<>(null);
    public AdResult adResult = new AdResult(AdStateResult.UNKNOWN);
    public final List<String> errors = new ArrayList<>();
    /**
     * The WebView this bridge was last registered with; postMessage reports page events against
     * it.
     */
    public WeakReference<WebView> currentView = new WeakReference<>(null);

    public AdllyBridge(AdConfig config, AdViewCallbacks callbacks) {
        this.config = config;
        this.callbacks = callbacks;
    }

    /**
     * Once a page of the view loaded: reads the ad's own data (header-bidding or extracted data)
     * against the rules; a matched rule goes to the renderer with the data, to be reported.
     */
    public void bindBackProtection(WeakReference<WebView> view, Object adData) {
        seeView(view);
        if (config == null || adData == null) {
            return;
        }
        // The data is stored before the rule is checked, so it is kept even when no rule matches.
        viewTimer = new DataLoadedEvent<>(String.valueOf(adData));
        AdBlockRule rule = config.parseRule(adData);
        // apply gets no URL here, so the creative URL is the rule's own or null. The controller
        // hears of the block or report first, then onViewReady with a no-op completion.
        if (apply(view, rule, null)) {
            List<AdBlockRule> rules = new ArrayList<>();
            rules.add(rule);
            callbacks.onViewReady(view, rules, new SafeCallable(() -> {
            }));
        }
    }

    public void collectError(WeakReference<WebView> view, String description) {
        seeView(view);
        errors.add(description);
    }

    /**
     * A navigation of the ad counts as a click: each URL is checked against the domains and the
     * click domains. True when one is blocked, so the WebView must not load it.
     */
    public boolean shouldOverrideUrlSet(WeakReference<WebView> view, Set<String> urls) {
        seeView(view);
        if (config == null || urls == null) {
            return false;
        }
        // Every URL is checked rather than stopping at the first block, so all matching rules
        // reach the controller in one call.
        boolean blocked = false;
        List<AdBlockRule> rules = new ArrayList<>();
        for (String url : urls) {
            AdBlockRule rule = config.parseClickRule(url);
            if (apply(view, rule, url)) {
                rules.add(rule);
                // A report rule is passed on but does not stop the load. For example, one reported
                // URL and one blocked URL give two rules, one onViewUpdate call and a result of
                // true.
                blocked |= rule.getAction(false) == AdBlockRule.Action.BLOCK_AND_SEND;
            }
        }
        if (!rules.isEmpty()) {
            callbacks.onViewUpdate(view, rules, true, false);
        }
        return blocked;
    }

    public boolean shouldOverrideUrlArray(WeakReference<WebView> view, JSONArray urls) {
        Set<String> set = new HashSet<>();
        // A null array gives an empty set, which returns false; duplicate entries are checked only
        // once.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            set.add(urls.optString(i));
        }
        return shouldOverrideUrlSet(view, set);
    }

    /**
     * Records a matched rule and tells the controller; false when the rule asks for nothing.
     */
    private boolean apply(WeakReference<WebView> view, AdBlockRule rule, String url) {
        Set<AdBlockReason> reasons = new HashSet<>();
        reasons.add(rule.getReason());
        // In a URL check, a rule without its own creative URL reports the URL that matched.
        String creativeUrl = rule.getCreativeUrl() != null ? rule.getCreativeUrl() : url;
        switch (rule.getAction(false)) {
            case BLOCK_AND_SEND:
                adResult.blockReasons.add(rule.getReason());
                adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                callbacks.onViewBlocked(view, reasons, creativeUrl, rule.getCreativeDescription());
                return true;
            case REPORT_AND_SEND:
                adResult.reportReasons.add(rule.getReason());
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                callbacks.onViewBlockedDetailed(view, new HashSet<>(), reasons, creativeUrl, rule.getCreativeDescription());
                return true;
            default:
                return false;
        }
    }

    /**
     * The first sight of a WebView: the controller is told and the wrapper script gets this
     * bridge to post to.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void seeView(WeakReference<WebView> view) {
        WebView webView = view != null ? view.get() : null;
        // Returning early for the same WebView keeps the bridge from being added and announced
        // again on every page load or URL check.
        if (callbacks == null || webView == null || webView == currentView.get()) {
            return;
        }
        currentView = view;
        // WebView calls belong on the main thread, but the controller is told from the calling
        // thread.
        AdUtils.runOnMainThread(() -> webView.addJavascriptInterface(this, JS_NAME));
        callbacks.onViewAttached(view);
    }

    /**
     * A message of the wrapper script: {"event": ...} is a page event, anything else a session
     * message (the player state).
     */
    @JavascriptInterface
    public void postMessage(String message) {
        // Page script calls this on a WebView thread, not the main thread. After clear, the null
        // callbacks drop every message.
        if (callbacks == null || message == null) {
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(message);
        } catch (Exception notJson) {
            // a plain text message
        }
        // For example, {"event":"x"} calls onViewEvent with x, while {"state":1} or plain text
        // goes whole to onMessage.
        if (json != null && json.has("event")) {
            callbacks.onViewEvent(currentView, json.optString("event"));
        } else {
            callbacks.onMessage(message);
        }
    }

    public AdResult getAdResult() {
        return adResult;
    }

    /**
     * Forgets the ad checked so far, to check the next one.
     */
    public void reset() {
        // Only the per-ad state is renewed. The controller and the current WebView stay, so the
        // next ad in the same view needs no new registration.
        adResult = new AdResult(AdStateResult.UNKNOWN);
        viewTimer = new DataLoadedEvent<>(null);
        errors.clear();
        if (config != null) {
            config.clear();
        }
    }

    /**
     * Lets go of the controller (telling it first) and the rules; the result stays readable.
     */
    public void clear() {
        // The controller hears onDetach while it is still set. Afterwards the null callbacks and
        // config make every entry point return early.
        if (callbacks != null) {
            callbacks.onDetach();
        }
        callbacks = null;
        config = null;
        errors.clear();
        currentView.clear();
    }
}
