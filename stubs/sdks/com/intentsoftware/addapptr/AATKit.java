// Stand-in for the Gravite (AATKit) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.intentsoftware.addapptr;

public class AATKit {
    public static final String VERSION = "0.0.0-stand-in";

    private AATKit() {
    }

    public static String getVersion() {
        // Always returns this fixed string, where the SDK reports its own version.
        return VERSION;
    }
}
