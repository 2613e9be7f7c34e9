// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
