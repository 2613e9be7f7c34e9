// Stand-in for the Pangle SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.openadsdk.api.reward;

import java.util.Map;

public class PAGRewardedAd {
    private PAGRewardedAdInteractionListener adInteractionListener;
    private Map<String, Object> mediaExtraInfo;

    public PAGRewardedAd() {
    }

    public PAGRewardedAdInteractionListener getAdInteractionListener() {
        return adInteractionListener;
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener adInteractionListener) {
        this.adInteractionListener = adInteractionListener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setMediaExtraInfo(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }
}
