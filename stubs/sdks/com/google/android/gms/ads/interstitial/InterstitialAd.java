// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.ads.AdActivity;

import org.json.JSONObject;

public class InterstitialAd {
    // What the SDK keeps of the served ad, as the library finds it by reflection: the ad response
    // (with the creative's markup) and the WebView that renders the creative. Set by whoever
    // drives the ad.
    private JSONObject adResponse;
    private WebView webView;

    /**
     * Constructible here, while the SDK's InterstitialAd is abstract and obtained through its
     * static load.
     */
    public InterstitialAd() {
    }

    public JSONObject getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(JSONObject adResponse) {
        this.adResponse = adResponse;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /** Shows the ad in the SDK's AdActivity, started from the app's activity. */
    public void show(Activity activity) {
        activity.startActivity(new Intent(activity, AdActivity.class));
    }
}
