// Stand-in for the Unity Ads SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "0.0.0-stand-in";

    private BuildConfig() {
    }
}
