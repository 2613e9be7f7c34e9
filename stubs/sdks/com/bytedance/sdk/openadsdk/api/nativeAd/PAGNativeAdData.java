// Stand-in for the Pangle SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public interface PAGNativeAdData {
    PAGNativeMediaType getMediaType();

    PAGImageItem getIcon();

    String getDescription();

    String getTitle();

    String getButtonText();

    enum PAGNativeMediaType {
        PAGNativeMediaTypeVideo
    }
}
