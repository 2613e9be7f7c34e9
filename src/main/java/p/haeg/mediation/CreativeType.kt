/*
 * Four kinds of creative, with UNKNOWN when none of the others applies.
 */
package p.haeg.mediation

/**
 * What a creative shows.
 */
enum class CreativeType {
    UNKNOWN,
    NORMAL,
    HTML,
    VIDEO
}
