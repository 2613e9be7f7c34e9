/*
 * Enriches an ad request payload and reports the result through a callback.
 */
package p.haeg.mediation

interface DataEnricher3 {

    fun enrich(
        params: AdRequestPayload,
        dataEnricherCallback: EnrichedParamsCallback
    )

}
