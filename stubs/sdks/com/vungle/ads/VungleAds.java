// Stand-in for the Vungle (Liftoff) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.vungle.ads;

public class VungleAds {
    public static final String VERSION = "0.0.0-stand-in";

    private VungleAds() {
    }

    /**
     * Always returns VERSION, not the installed Vungle SDK's version.
     */
    public static String getSdkVersion() {
        return VERSION;
    }
}
