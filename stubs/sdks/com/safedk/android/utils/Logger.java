// Stand-in for the SafeDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.safedk.android.utils;

public final class Logger {
    private Logger() {
    }

    /**
     * Logs nothing here, unlike SafeDK's logger, which writes the message.
     */
    public static void d(String message) {
    }
}
