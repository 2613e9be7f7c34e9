// Stand-in for the Pangle SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeAd {
    private PAGNativeAdData nativeAdData;

    public PAGNativeAd() {
    }

    public PAGNativeAdData getNativeAdData() {
        return nativeAdData;
    }

    public void setNativeAdData(PAGNativeAdData nativeAdData) {
        this.nativeAdData = nativeAdData;
    }
}
