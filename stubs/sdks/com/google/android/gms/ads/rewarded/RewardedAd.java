// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import org.json.JSONObject;

public class RewardedAd {
    // The served ad's response (with the creative's markup), as the library finds it by
    // reflection; set by whoever drives the ad.
    private JSONObject adResponse;
    private String adUnitId;
    private ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    /**
     * Constructible here, while the SDK's RewardedAd is abstract and handed over through
     * RewardedAdLoadCallback.
     */
    public RewardedAd() {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    /**
     * Only stores the listener; no paid events are ever reported to it in this stub.
     */
    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public JSONObject getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(JSONObject adResponse) {
        this.adResponse = adResponse;
    }
}
