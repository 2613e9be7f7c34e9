// Stand-in for the myTarget SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.my.target.nativeads;

import com.my.target.common.BaseAd;
import com.my.target.nativeads.banners.NativePromoBanner;

public class NativeAd extends BaseAd {
    private NativePromoBanner banner;

    public NativeAd() {
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void setBanner(NativePromoBanner banner) {
        this.banner = banner;
    }
}
