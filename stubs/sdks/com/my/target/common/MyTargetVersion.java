// Stand-in for the myTarget SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "0.0.0-stand-in";

    private MyTargetVersion() {
    }
}
