/*
 * Forwards three WebViewClient callbacks to a wrapped client when one is given, and otherwise acts
 * as a client that handles nothing. Callbacks not overridden here, onPageFinished included, fall
 * back to WebViewClient's own behaviour and never reach the delegate unless a subclass forwards
 * them.
 */
package p.haeg.mediation;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that passes page starts, navigations and errors on to the client the WebView
 * had before, so a subclass can watch a page without taking it over. onPageFinished is left to
 * the subclass, which decides whether the delegate sees it.
 */
public class WebViewClientWrapper extends WebViewClient {

    /**
     * Public and final, so subclasses can reach it to forward more callbacks. It may be null,
     * which every forwarding method checks.
     */
    public final WebViewClient delegate;

    public WebViewClientWrapper(WebViewClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // With no delegate this returns false, and by WebViewClient's contract the WebView then
        // loads the URL itself.
        return delegate != null && delegate.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (delegate != null) {
            delegate.onReceivedError(view, request, error);
        }
    }
}
