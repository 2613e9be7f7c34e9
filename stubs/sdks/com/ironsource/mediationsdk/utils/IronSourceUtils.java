// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    /** The SDK version the stand-in reports (a legacy, pre-LevelPlay-API version). */
    public static String sdkVersion = "7.9.0";

    /**
     * Returns whatever the public field holds, which callers may change; the SDK reports its fixed
     * build version.
     */
    public static String getSDKVersion() {
        return sdkVersion;
    }
}
