// Stand-in for the SafeDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.safedk.android.internal.special;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

public final class SpecialsBridge {
    private SpecialsBridge() {
    }

    /** Hands the display callback on to the listener, as the bridge exists to do. */
    public static void inmobiOnInterstitialAdDisplayed(InterstitialAdEventListener listener, InMobiInterstitial ad,
            AdMetaInfo info) {
        if (listener != null) {
            listener.onAdDisplayed(ad, info);
        }
    }
}
