// Stand-in for the Meta Audience Network SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

public class NativeAd extends NativeAdBase {
    private String adCreativeType;

    /**
     * Takes no Context or placement ID, unlike Audience Network's NativeAd.
     */
    public NativeAd() {
    }

    public String getAdCreativeType() {
        return adCreativeType;
    }

    public void setAdCreativeType(String adCreativeType) {
        this.adCreativeType = adCreativeType;
    }
}
