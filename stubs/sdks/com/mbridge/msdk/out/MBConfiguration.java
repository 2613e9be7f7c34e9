// Stand-in for the Mintegral SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.mbridge.msdk.out;

public final class MBConfiguration {
    public static final String SDK_VERSION = "0.0.0-stand-in";

    private MBConfiguration() {
    }
}
