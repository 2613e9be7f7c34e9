/*
 * Subclasses call enrichWith with one producer per markup field. The producers run one after
 * another, in the order given, on a single coroutine of the shared default scope. The callback
 * fires once after the last producer, on the given dispatcher, even when every producer failed.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Base of the enrichers: on the given dispatcher it computes the new value of each markup field
 * of the payload (tag, HTML or content), stores it in the payload and then hands the payload to
 * the callback. A producer that fails leaves its field as it was.
 */
abstract class BaseDataEnricher(private val coroutineDispatcher: CoroutineDispatcher) {

    internal fun enrichWith(
        params: AdRequestPayload,
        callback: EnrichedParamsCallback,
        vararg producers: Pair<MarkupType, () -> Any?>
    ) {
        ScopeManager.getDefaultScope().launch(coroutineDispatcher) {
            for ((type, produce) in producers) {
                val value = try {
                    produce()
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                    // Only this producer's setter is skipped; the loop goes on to the rest, and
                    // the callback below still runs.
                    continue
                }
                when (type) {
                    // A value of the wrong type turns into null through as?, so it clears the
                    // field rather than leaving it as it was.
                    MarkupType.TAG -> params.setTag(value as? String)
                    MarkupType.HTML -> params.setHtml(value as? String)
                    MarkupType.CONTENT -> params.content = value as? JSONObject
                }
            }
            callback.onParamsEnriched(params)
        }
    }
}
