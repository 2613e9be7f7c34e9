// Stand-in for the Prebid Mobile SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

public class InterstitialView extends FrameLayout {
    public InterstitialView(Context context) {
        super(context);
    }
}
