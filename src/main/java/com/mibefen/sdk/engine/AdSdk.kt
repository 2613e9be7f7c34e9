/*
 * Lookups scan the entries in order and fall back to NONE (id 0), so unknown ids, null ids and
 * unknown names still give a non-null SDK. Ids must stay unique, since the first match wins. The
 * IntArray form alone drops NONE: [1, 99, 0] gives [ADMOB], because 99 and 0 both map to NONE.
 */
package com.mibefen.sdk.engine

import java.util.Locale

/**
 * The mediation and ad network SDKs the library knows. The id is what reports and the remote
 * config use; the lower-case name is the SDK's key in the config JSON.
 */
enum class AdSdk(val id: Int, val displayName: String) {
    NONE(0, "None"),
    ADMOB(1, "AdMob"),
    GAM(2, "Google Ad Manager"),
    MAX(3, "AppLovin MAX"),
    APPLOVIN(4, "AppLovin"),
    IRONSOURCE(5, "ironSource"),
    LEVELPLAY(6, "LevelPlay"),
    UNITY(7, "Unity Ads"),
    PANGLE(8, "Pangle"),
    INMOBI(9, "InMobi"),
    FACEBOOK(10, "Meta Audience Network"),
    FYBER(11, "Fyber"),
    MINTEGRAL(12, "Mintegral"),
    CHARTBOOST(13, "Chartboost"),
    VUNGLE(14, "Vungle"),
    YANDEX(15, "Yandex"),
    BIGO_ADS(16, "Bigo Ads"),
    BID_MACHINE(17, "BidMachine"),
    MYTARGET(18, "myTarget"),
    MOLOCO(19, "Moloco"),
    PREBID(20, "Prebid"),
    OPEN_WRAP_DFP(21, "OpenWrap"),
    AMAZON(22, "Amazon"),
    ADCOLONY(23, "AdColony"),
    ADMOST(24, "AdMost"),
    GRAVITE(25, "Gravite"),
    MESON(26, "Meson"),
    NIMBUS(27, "Nimbus"),
    APPODEAL(28, "Appodeal");

    val lowerCaseName: String
        get() = name.lowercase(Locale.US)

    fun getName(): String = name

    companion object {
        /** Unknown ids give NONE. */
        @JvmStatic
        fun valueFrom(id: Int): AdSdk = entries.firstOrNull { it.id == id } ?: NONE

        /**
         * Java callers that pass an Integer reach this overload, and null gives NONE with no scan.
         */
        @JvmStatic
        fun valueFrom(id: Int?): AdSdk = id?.let { valueFrom(it) } ?: NONE

        /** Matches the enum name, the lower-case name or the display name, ignoring case; else NONE. */
        @JvmStatic
        fun valueFrom(name: String?): AdSdk = entries.firstOrNull {
            // A null name never matches. "gam" and "Google Ad Manager" both give GAM.
            it.name.equals(name, true) || it.displayName.equals(name, true)
        } ?: NONE

        /** Ids that match no SDK are dropped. */
        @JvmStatic
        fun valueFrom(ids: IntArray): List<AdSdk> = ids.map { valueFrom(it) }.filter { it != NONE }
    }
}
