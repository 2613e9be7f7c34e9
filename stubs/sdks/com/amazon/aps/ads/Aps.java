// Stand-in for the Amazon APS SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.amazon.aps.ads;

public class Aps {
    public static final String VERSION = "0.0.0-stand-in";

    private Aps() {
    }

    public static String getSdkVersion() {
        return VERSION;
    }
}
