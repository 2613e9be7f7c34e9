// Stand-in for the Moloco SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.moloco.sdk;

public final class BuildConfig {
    public static final String SDK_VERSION_NAME = "0.0.0-stand-in";

    private BuildConfig() {
    }
}
