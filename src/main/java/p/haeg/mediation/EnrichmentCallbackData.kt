/*
 * Bundles a request payload, its callback and the markup types to enrich.
 */
package p.haeg.mediation

internal data class EnrichmentCallbackData(
    val params: AdRequestPayload,
    val callback: EnrichedParamsCallback,
    val enricherKeys: List<MarkupType>
)
