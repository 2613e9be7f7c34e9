/*
 * Fixed codes for the kinds of ad object. The reported number comes from value, not from
 * declaration order, so changing a value changes the reports.
 */
package p.haeg.mediation

/**
 * The kind of ad object a network delivered; the value is reported as "adfc".
 */
enum class AdType(val value: Int) {
    UNKNOWN(0),
    INTERSTITIAL_AD_JSON(1),
    INTERSTITIAL_VAST(2),
    NATIVE_AD(3),
    NATIVE_BANNER_AD(4),
    NATIVE_VAST(5),
    UNIFIED_NATIVE_AD_WITH_VIDEO(6),
    REWARDED_AD_JSON(7),
    REWARDED_AD_JSON_2(8),
    REWARDED_AD_HTML(9),
    REWARDED_AD_VAST(10),
    REWARDED_AD_MRAID(11),
    REWARDED_INTERSTITIAL_AD_HTML(12)
}
