package p.haeg.mediation

/**
 * Groups player params, the callback, and the markup types to enrich for a single enrichment
 * request.
 */
data class EnrichmentCallbackData(
    val params: AdRequestPayload,
    val callback: EnrichedParamsCallback,
    val enricherKeys: List<MarkupType>
)
