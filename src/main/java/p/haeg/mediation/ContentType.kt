/*
 * Each constant carries the exact string its content type has in the ad's JSON, kept apart from
 * the constant's name.
 */
package p.haeg.mediation

/**
 * The "contentType" values of a JSON ad content.
 */
enum class ContentType(val value: String) {
    UNKNOWN(""),
    VAST("vast"),
    VAST_ENCODED("vast_encoded"),
    JSON("json"),
    MRAID_HTML("mraid_html"),
    MRAID_HTML_URL("mraid_html_url"),
    MRAID_HTML_VIDEO("mraid_html_video"),
    MRAID_HTML_ENCODED("mraid_html_encoded")
}
