/*
 * Names the kinds of ad data that are recognized, with UNKNOWN as the fallback.
 */
package p.haeg.mediation

/**
 * The markup kind of an ad's data; it picks the handler and the player config.
 */
enum class AdDataType {
    UNKNOWN,
    JSON,
    VAST,
    MRAID
}
