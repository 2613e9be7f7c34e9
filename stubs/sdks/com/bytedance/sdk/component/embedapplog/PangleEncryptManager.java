// Stand-in for the Pangle SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.component.embedapplog;

import android.util.Pair;

public final class PangleEncryptManager {
    private static Pair<Object, Object> decryptType4Result;

    private PangleEncryptManager() {
    }

    /** Does no decryption: returns the pair a test or example set with setDecryptType4Result. */
    public static Pair<Object, Object> decryptType4(String data) {
        return decryptType4Result;
    }

    public static void setDecryptType4Result(Pair<Object, Object> result) {
        decryptType4Result = result;
    }
}
