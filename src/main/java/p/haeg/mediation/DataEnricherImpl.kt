/*
 * Forwards every enrichment request unchanged to a privately held DefaultDataEnricher instance.
 */
package p.haeg.mediation

internal class DataEnricherImpl : DataEnricher {
    private val holder = DefaultDataEnricher()

    override fun enrich(params: AdRequestPayload, dataEnricherCallback: EnrichedParamsCallback) {
        holder.enrich(params, dataEnricherCallback)
    }
}
