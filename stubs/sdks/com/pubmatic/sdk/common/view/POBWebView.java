// Stand-in for the PubMatic OpenWrap SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package com.pubmatic.sdk.common.view;

import android.content.Context;
import android.webkit.WebView;

public class POBWebView extends WebView {
    public POBWebView(Context context) {
        super(context);
    }
}
