/*
 * Owns the hookup to one ad WebView for an AdController. attachView swaps in a client that asks
 * the controller before each navigation and reports finished pages and errors. It also adds a
 * detach listener and runs the wrapper script. pause, resume and release set the flags that
 * isAllowed and the page reports read; after release no new WebView is taken.
 */
package p.haeg.mediation;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;

/**
 * Watches the ad's WebView for one AdController: loads the wrapper script into it, and tells the
 * controller of its pages, navigations, errors, pauses, its closing and (full-screen) its end.
 */
public class AdllySession {

    public final AdllyViewCallbacks callbacks;
    public final AdFormat format;
    /**
     * When set, the session lets no page of the ad load while it is paused.
     */
    public final boolean shouldPreventMobSdkUsage;
    public WeakReference<WebView> webView = new WeakReference<>(null);
    /**
     * Set by bind and dropped by release; nothing in this class reads it.
     */
    public AdAdapter2 binding;
    public boolean paused;
    public boolean released;

    public AdllySession(AdllyViewCallbacks callbacks, AdFormat format, boolean shouldPreventMobSdkUsage) {
        this.callbacks = callbacks;
        this.format = format;
        this.shouldPreventMobSdkUsage = shouldPreventMobSdkUsage;
    }

    public void bind(AdAdapter2 binding) {
        this.binding = binding;
    }

    /**
     * Takes over the WebView's client (wrapping the one it had) and loads the wrapper script.
     */
    public void attachView(WebView view) {
        // A released session, or the WebView already watched, is skipped so that the client and
        // listener are not stacked twice.
        if (view == null || released || view == webView.get()) {
            return;
        }
        final WeakReference<WebView> ref = new WeakReference<>(view);
        webView = ref;
        AdUtils.runOnMainThread(() -> {
            WebView attached = ref.get();
            if (attached == null) {
                return;
            }
            // getWebViewClient exists only from Android O, so on older versions the wrapper starts
            // with no client to pass calls to.
            attached.setWebViewClient(new WebViewClientWrapper(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? attached.getWebViewClient() : null) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
                    // A tap or a subframe navigation counts as requested by the page; a main-frame
                    // load without a gesture does not.
                    boolean fromPage = request.hasGesture() || !request.isForMainFrame();
                    if (callbacks.shouldOverrideSet(ref, fromPage, Collections.singleton(request.getUrl().toString()))) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(v, request);
                }

                @Override
                public void onPageFinished(WebView v, String url) {
                    if (delegate != null) {
                        delegate.onPageFinished(v, url);
                    }
                    // The timer flag is !paused, so a page that finishes while paused is reported
                    // with timing off.
                    callbacks.onPageLoaded(ref, url, !paused);
                }

                @Override
                public void onReceivedError(WebView v, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(v, request, error);
                    callbacks.onPageError(ref, request.isForMainFrame(), String.valueOf(error.getDescription()));
                }
            });
            attached.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    callbacks.onClosed();
                    // a full-screen ad's WebView leaves the window only when the ad is gone
                    if (format != null && format.isFullScreenFormat()) {
                        callbacks.onRelease();
                    }
                }
            });
            // A missing or empty script is skipped. The script runs in whatever page is loaded at
            // that moment.
            String wrapper = AdSdkManager.getWrapperScript().getWrapperJs();
            if (!TextUtils.isEmpty(wrapper)) {
                attached.evaluateJavascript(wrapper, null);
            }
        });
        // This is called outside the main-thread block, so the controller cannot assume the client
        // or script is in place yet.
        callbacks.onReady();
    }

    public void pause() {
        // Repeated pause or resume calls notify the controller only when the state changes.
        if (paused) {
            return;
        }
        paused = true;
        callbacks.onPaused();
    }

    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        callbacks.onResumed();
    }

    /**
     * Pages may load unless the session was released, or is paused while it prevents loading.
     */
    public boolean isAllowed(Set<String> urls) {
        if (released || urls == null || urls.isEmpty()) {
            return false;
        }
        // For example, paused with loading prevention gives false, while paused without it gives
        // true.
        return !(paused && shouldPreventMobSdkUsage);
    }

    public WebView getWebView() {
        return webView.get();
    }

    public void release() {
        // The client and listener stay on the WebView; only this session's references and state
        // are cleared.
        released = true;
        webView.clear();
        binding = null;
    }
}
