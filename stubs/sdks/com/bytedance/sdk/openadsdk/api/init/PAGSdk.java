// Stand-in for the Pangle SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGSdk {
    public static final String VERSION = "0.0.0-stand-in";

    private PAGSdk() {
    }

    public static String getSDKVersion() {
        return VERSION;
    }
}
