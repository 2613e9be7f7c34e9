// Stand-in for the Meta Audience Network SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

public class NativeBannerAd extends NativeAdBase {
    /**
     * Unlike the SDK's constructor, which takes a Context and a placement id, this one takes
     * nothing.
     */
    public NativeBannerAd() {
    }
}
