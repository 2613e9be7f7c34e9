// Stand-in for the Fyber (DT Exchange) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static final String VERSION = "0.0.0-stand-in";

    private InneractiveAdManager() {
    }

    public static String getVersion() {
        // Always returns this fixed string, where the SDK reports its own version.
        return VERSION;
    }
}
