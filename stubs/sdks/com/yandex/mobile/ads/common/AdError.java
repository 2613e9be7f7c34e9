// Stand-in for the Yandex Mobile Ads SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.yandex.mobile.ads.common;

public class AdError {
    public AdError() {
    }
}
