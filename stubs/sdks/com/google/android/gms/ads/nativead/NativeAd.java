// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.ResponseInfo;

import org.json.JSONObject;

public class NativeAd {
    // The served ad's response (with the creative's markup), as the library finds it by
    // reflection; set by whoever drives the ad.
    private JSONObject adResponse;
    private ResponseInfo responseInfo;
    private String headline;
    private String body;
    private String callToAction;
    private String advertiser;

    /**
     * Constructible with public setters here; the SDK's NativeAd is abstract and fills these
     * fields only from a served ad.
     */
    public NativeAd() {
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public JSONObject getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(JSONObject adResponse) {
        this.adResponse = adResponse;
    }
}
