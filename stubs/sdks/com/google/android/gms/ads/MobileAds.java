// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads;

public final class MobileAds {
    public static final String VERSION = "0.0.0-stand-in";
    private static boolean appMuted;

    private MobileAds() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Only stores the flag, which nothing here reads; the SDK applies it to the audio of its ads.
     */
    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
