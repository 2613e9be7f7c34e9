/*
 * Ids 1 to 6 are stored, so changing one changes what stored data means. isSupported rejects only
 * null and SPLASH_SCREEN. BANNER and NATIVE are supported but not full-screen.
 */
package com.mibefen.sdk.engine.adformat

/**
 * The ad formats; the id is what reports and the database store.
 */
enum class AdFormat(val id: Int) {
    BANNER(1),
    INTERSTITIAL(2),
    REWARDED(3),
    NATIVE(4),
    REWARDED_INTERSTITIAL(5),
    SPLASH_SCREEN(6);

    /** Formats that take the whole screen, where the time limit and click threshold apply. */
    fun isFullScreenFormat(): Boolean =
        this == INTERSTITIAL || this == REWARDED || this == REWARDED_INTERSTITIAL

    companion object {
        /** The formats the library watches. */
        @JvmStatic
        fun isSupported(adFormat: AdFormat?): Boolean = adFormat != null && adFormat != SPLASH_SCREEN
    }
}
