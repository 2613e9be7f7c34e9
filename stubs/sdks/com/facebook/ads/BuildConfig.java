// Stand-in for the Meta Audience Network SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "0.0.0-stand-in";

    private BuildConfig() {
    }
}
