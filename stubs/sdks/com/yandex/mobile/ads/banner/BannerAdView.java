// Stand-in for the Yandex Mobile Ads SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
    public BannerAdView(Context context) {
        super(context);
    }
}
