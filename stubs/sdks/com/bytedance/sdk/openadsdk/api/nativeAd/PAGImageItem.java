// Stand-in for the Pangle SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGImageItem {
    private String imageUrl;

    public PAGImageItem() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
