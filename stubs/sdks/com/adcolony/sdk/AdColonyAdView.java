// Stand-in for the AdColony SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private String zoneId;

    public AdColonyAdView(Context context) {
        super(context);
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
