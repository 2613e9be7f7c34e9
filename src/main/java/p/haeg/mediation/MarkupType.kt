package p.haeg.mediation

/**
 * Enumeration of possible types for the markup content
 */
internal enum class MarkupType {
    TAG,

    HTML,

    CONTENT
}
