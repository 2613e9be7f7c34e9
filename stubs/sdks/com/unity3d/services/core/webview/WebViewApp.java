// Stand-in for the Unity Ads SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.services.core.webview;

import android.webkit.WebView;

public class WebViewApp {
    private static WebViewApp currentApp;
    private WebView webView;

    public WebViewApp() {
    }

    public static WebViewApp getCurrentApp() {
        return currentApp;
    }

    public static void setCurrentApp(WebViewApp value) {
        currentApp = value;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
