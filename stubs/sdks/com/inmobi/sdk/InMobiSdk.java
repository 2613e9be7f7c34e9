// Stand-in for the InMobi SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.inmobi.sdk;

public class InMobiSdk {
    public static final String VERSION = "0.0.0-stand-in";

    private InMobiSdk() {
    }

    public static String getVersion() {
        // Always returns this fixed string, where the SDK reports its own version.
        return VERSION;
    }
}
