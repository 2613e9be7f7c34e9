/*
 * Emoji status markers, each stored as its Unicode character string.
 */
package adsdk.core.mediation

enum class StatusEmoji(val unicode:String) {
    CHECKBOX("\u2705\uFE0F"),
    WARNING("\u26A0\uFE0F"),
    ERROR("\u274C\uFE0F");
}
