/*
 * Categories of reported events and errors. Because each sampling key is derived from the
 * constant's name, renaming a constant changes which sampling rate it gets.
 */
package p.haeg.mediation

/**
 * The kinds of events and errors sent to the backend; the lower-case name keys the sampling rates.
 */
enum class ErrorType {
    SDK_EXCEPTION,
    CONFIG_FAILED,
    REQUEST_FAILED,
    FILE_CORRUPTED,
    PIMP,
    DEBUG,
    SDK_ANR,
    APP_ANR,
    MAIN_THREAD,
    WEBVIEW_MISSING,
    MISSING_AD_LISTENER,
    AD_NETWORK_NOT_SUPPORTED,
    CT_ACTIVITY_NOT_FOUND,
    TL_ACTIVITY_NOT_FOUND,
    LEVELPLAY_MEDIATION_PROBLEM,
    GAM_REV_DATA,
    LP_REV_DATA,
    MAX_REV_DATA
}
