package p.haeg.mediation

/**
 * Callback that receives the PlayerParams once enrichment completes.
 */
interface EnrichedParamsCallback {
    fun onParamsEnriched(enrichedParams: PlayerParams)
}
