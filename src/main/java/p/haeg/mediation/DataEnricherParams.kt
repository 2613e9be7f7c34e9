/*
 * Pairs a markup type with a no-argument function returning any value or null.
 */
package p.haeg.mediation

internal data class DataEnricherParams(
        val type: MarkupType,
        val function: () -> Any?,
)
