package p.haeg.mediation

/**
 * Callback that receives the AdRequestPayload once enrichment completes.
 */
interface EnrichedParamsCallback {
    fun onParamsEnriched(enrichedParams: AdRequestPayload)
}
