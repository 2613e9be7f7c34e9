/*
 * Receives AdllySession's reports on one WebView, passed weakly and possibly gone. The session
 * passes onPageError's isTried as whether the failed request was for the main frame, and
 * onPageLoaded's isTimerEnabled as not paused.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

/**
 * What AdllySession tells its AdController about the attached WebView.
 */
public interface AdllyViewCallbacks {

    void onReady();

    void onClosed();

    void onResumed();

    void onPaused();

    void onPageError(WeakReference<WebView> view, boolean isTried, String description);

    void onPageLoaded(WeakReference<WebView> view, String url, boolean isTimerEnabled);

    /**
     * Whether loading the URLs in the view is to be stopped; isTried is true for a navigation
     * the page itself asked for.
     */
    boolean shouldOverrideSet(WeakReference<WebView> view, boolean isTried, Set<String> urls);

    boolean shouldOverrideArray(WeakReference<WebView> view, boolean isTried, JSONArray urls);

    void onRelease();
}
