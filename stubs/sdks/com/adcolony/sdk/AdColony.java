// Stand-in for the AdColony SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.adcolony.sdk;

public class AdColony {
    public static final String VERSION = "0.0.0-stand-in";

    private AdColony() {
    }

    public static String getSDKVersion() {
        return VERSION;
    }
}
