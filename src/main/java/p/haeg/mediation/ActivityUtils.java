/*
 * Static helpers for web content in ads. isInvalidResult screens evaluateJavascript results, and
 * findWebView walks a view tree depth first for the first WebView. findActivity unwraps a view's
 * context chain to the Activity it belongs to.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Checks on what a WebView's evaluateJavascript gave back.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * True when the script gave nothing usable: no result, or JavaScript's null or undefined.
     */
    public static boolean isInvalidResult(String result) {
        // Results arrive JSON-encoded, so an empty JavaScript string comes back as the
        // two-character text "" and is rejected too.
        return TextUtils.isEmpty(result) || "null".equals(result) || "undefined".equals(result) || "\"\"".equals(result);
    }

    /**
     * The first WebView in the view tree of the activity's window, or null.
     */
    public static WebView findWebView(Activity activity) {
        // Without a window there is no decor view to search, so null is returned.
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * The view itself when it is a WebView, else the first WebView below it, depth first; null
     * when there is none.
     */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each child's whole subtree is searched before the next child. A WebView nested deep
            // under child 0 therefore wins over one placed directly as child 1.
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView webView = findWebView(group.getChildAt(i));
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }

    /**
     * The activity the view was made in, found through its context and the context wrappers
     * around it; null when there is none.
     */
    public static Activity findActivity(View view) {
        Context context = view != null ? view.getContext() : null;
        // Each layer is checked before it is unwrapped, since Activity is itself a ContextWrapper.
        // A base context that is not a wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
