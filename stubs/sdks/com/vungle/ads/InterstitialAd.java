// Stand-in for the Vungle (Liftoff) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.vungle.ads;

import org.json.JSONObject;

public class InterstitialAd extends BaseAd {
    private final String placementId;
    private JSONObject advertisement;

    /**
     * Takes only the placement id, unlike Vungle's InterstitialAd, which also takes a Context and
     * an AdConfig.
     */
    public InterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** The loaded ad's payload, as the SDK keeps it. */
    public void setAdvertisement(JSONObject advertisement) {
        this.advertisement = advertisement;
    }
}
