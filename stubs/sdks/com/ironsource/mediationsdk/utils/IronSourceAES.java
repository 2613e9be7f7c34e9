// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.mediationsdk.utils;

public final class IronSourceAES {
    private static String decodeResult;

    private IronSourceAES() {
    }

    /** Does no decryption: returns the value a test or example set with setDecodeResult. */
    public static String decode(String key, String data) {
        // Key and data are ignored, so every call returns the same string, unlike the SDK, whose
        // result depends on both.
        return decodeResult;
    }

    public static void setDecodeResult(String result) {
        decodeResult = result;
    }
}
