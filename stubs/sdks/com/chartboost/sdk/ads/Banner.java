// Stand-in for the Chartboost SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout implements Ad {
    /**
     * Takes no location, size or callback, unlike Chartboost's Banner.
     */
    public Banner(Context context) {
        super(context);
    }
}
