/*
 * Supplies the ad request's tag value, preferring a URL-decoded copy of the raw tag passed to
 * setRawTag over the payload's own tag.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher

internal class BidTagDataEnricher(
    coroutineDispatcher: CoroutineDispatcher
) : BaseDataEnricher(coroutineDispatcher), DataEnricher3 {

    private var rawTag: String? = null
    private var processedTag: String? = null

    fun setRawTag(tag: String?) {
        rawTag = tag
    }

    // Decodes the raw tag once and reuses it; falls back to the given tag without a raw tag.
    private fun resolveTagValue(tag: String): Any {
        val raw = rawTag
        if (raw != null) {
            // A blank decoded result is not kept as final, so each later call decodes the raw tag
            // again while the cached text stays blank.
            if (processedTag.isNullOrBlank()) {
                processedTag = urlDecode(raw)
            }
            processedTag?.let { return it }
        }
        return tag
    }

    override fun enrich(
        params: AdRequestPayload,
        dataEnricherCallback: EnrichedParamsCallback
    ) {
        // The tag is computed inside the lambda, so decoding happens only when enrichWith invokes
        // it.
        enrichWith(
            params,
            dataEnricherCallback,
            MarkupType.TAG to { resolveTagValue(params.tag) }
        )
    }

}
