// Stand-in for the InMobi SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;
import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {
    private BannerAdEventListener listener;

    /**
     * The SDK constructor also needs a placement id; this one takes only a Context.
     */
    public InMobiBanner(Context context) {
        super(context);
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }
}
