// Stand-in for the Mintegral SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBInterstitialVideoHandler {
    private InterstitialVideoListener listener;
    /** The campaign the handler loaded. */
    private CampaignEx campaign;

    public MBInterstitialVideoHandler() {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /** The installed listener, for whoever plays the SDK's part and drives the ad. */
    public InterstitialVideoListener getInterstitialVideoListener() {
        return listener;
    }

    public void setCampaign(CampaignEx campaign) {
        this.campaign = campaign;
    }
}
