// Stand-in for the AppLovin (MAX) SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

public class AppLovinAdView extends FrameLayout {
    public AppLovinAdView(Context context) {
        super(context);
    }
}
