// Stand-in for the Meta Audience Network SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

public class RewardedVideoAd implements Ad {
    private String placementId;

    /**
     * Unlike the SDK's constructor, this takes no Context or placement id; only setPlacementId
     * supplies the id.
     */
    public RewardedVideoAd() {
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
