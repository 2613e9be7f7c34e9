// Stand-in for the Meta Audience Network SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

import org.json.JSONObject;

public class InterstitialAd implements Ad {
    private final String placementId;
    private JSONObject adResponse;

    /**
     * Takes no Context, unlike Audience Network's InterstitialAd(Context, String).
     */
    public InterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** The ad response as the SDK keeps it once loaded. */
    public void setAdResponse(JSONObject adResponse) {
        this.adResponse = adResponse;
    }
}
