/*
 * Copies enriched values into the params for each requested markup type: HTML and TAG as strings,
 * CONTENT as a JSONObject, and other types are ignored.
 */
package p.haeg.mediation

import java.util.concurrent.ConcurrentMap

import org.json.JSONObject

// Applies enriched data to the given params
internal fun applyEnrichedData(
    playerParams: EnrichedDataParams,
    dataEnricherKeys: List<MarkupType>,
    enrichedDataMap: ConcurrentMap<MarkupType, Any>
) {
    // A key that is missing from the map leaves its field untouched; a value of the wrong type
    // makes the cast throw.
    dataEnricherKeys.forEach { key ->
        when (key) {
            MarkupType.HTML -> {
                enrichedDataMap[key]?.let { playerParams.html = it as String }
            }

            MarkupType.TAG -> {
                enrichedDataMap[key]?.let { playerParams.tag = it as String }
            }

            MarkupType.CONTENT -> {
                enrichedDataMap[key]?.let { playerParams.content = it as JSONObject }
            }

            else -> {}
        }
    }
}
