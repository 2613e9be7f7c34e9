// Stand-in for the Prebid Mobile SDK class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile.api.rendering;

import android.webkit.WebView;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class InterstitialAdUnit {
    private BidResponse bidResponse;
    // The WebView that renders an MRAID bid's creative, as the library finds it by reflection.
    // Set by whoever drives the ad.
    private WebView webView;

    /**
     * Takes no arguments, unlike Prebid's InterstitialAdUnit, which is built with a Context and a
     * config id.
     */
    public InterstitialAdUnit() {
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void setBidResponse(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
