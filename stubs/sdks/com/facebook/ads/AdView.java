// Stand-in for the Meta Audience Network SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private String placementId;

    /**
     * Takes no placement ID or ad size, unlike Audience Network's AdView.
     */
    public AdView(Context context) {
        super(context);
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
