// Stand-in for the Prebid Mobile SDK class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile.core;

public final class BuildConfig {
    public static final String VERSION = "0.0.0-stand-in";

    private BuildConfig() {
    }
}
