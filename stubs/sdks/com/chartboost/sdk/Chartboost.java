// Stand-in for the Chartboost SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.chartboost.sdk;

public class Chartboost {
    public static final String VERSION = "0.0.0-stand-in";

    private Chartboost() {
    }

    public static String getSDKVersion() {
        return VERSION;
    }
}
