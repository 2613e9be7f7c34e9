// Stand-in for the Pangle SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.openadsdk.api.interstitial;

import java.util.Map;

import org.json.JSONObject;

public class PAGInterstitialAd {
    private PAGInterstitialAdInteractionListener adInteractionListener;
    private Map<String, Object> mediaExtraInfo;
    // The served ad's data (with the creative's markup), as the library finds it by reflection. Set by whoever drives the ad.
    private JSONObject materialMeta;

    public PAGInterstitialAd() {
    }

    public PAGInterstitialAdInteractionListener getAdInteractionListener() {
        return adInteractionListener;
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener adInteractionListener) {
        this.adInteractionListener = adInteractionListener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setMediaExtraInfo(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public JSONObject getMaterialMeta() {
        return materialMeta;
    }

    public void setMaterialMeta(JSONObject materialMeta) {
        this.materialMeta = materialMeta;
    }
}
