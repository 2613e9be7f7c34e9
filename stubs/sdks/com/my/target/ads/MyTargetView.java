// Stand-in for the myTarget SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {
    public MyTargetView(Context context) {
        super(context);
    }
}
