/*
 * Implements DataEnricher3 by forwarding each enrich call, with its callback, to one private
 * DataEnricher2.
 */
package p.haeg.mediation

internal class DataEnricher4 : DataEnricher3 {

    private val enricher: DataEnricher2 = DataEnricher2()

    override fun enrich(
        params: AdRequestPayload,
        dataEnricherCallback: EnrichedParamsCallback,
    ) {
        enricher.enrich(params, dataEnricherCallback)
    }
}
