// Stand-in for the Prebid Mobile SDK dialog class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile.rendering.views.interstitial;

import android.app.Dialog;
import android.content.Context;

public class InterstitialVideo extends Dialog {
    public InterstitialVideo(Context context) {
        super(context);
    }
}
