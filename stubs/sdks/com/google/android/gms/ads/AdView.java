// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class AdView extends FrameLayout {
    // The served ad's response (with the creative's markup), as the library finds it by
    // reflection; set by whoever drives the ad.
    private JSONObject adResponse;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Accepts a new id at any time, while the SDK throws IllegalStateException if the ad unit id
     * is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Only stores the listener; no ad events ever reach it in this stub.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public JSONObject getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(JSONObject adResponse) {
        this.adResponse = adResponse;
    }
}
