// Stand-in for the PubMatic OpenWrap SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.pubmatic.sdk.common;

public class OpenWrapSDK {
    public static final String VERSION = "0.0.0-stand-in";

    private OpenWrapSDK() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
