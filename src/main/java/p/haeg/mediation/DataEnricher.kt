/*
 * Enriches ad request payloads by rewriting local file URLs in the tag and HTML markup, on the
 * given dispatcher (Default unless one is passed). enrich hands enrichWith one transform per
 * markup type, and each transform returns the rewritten string.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseDataEnricher(coroutineDispatcher), DataEnricher3 {

    override fun enrich(params: AdRequestPayload, dataEnricherCallback: EnrichedParamsCallback) {
        enrichWith(
            params, dataEnricherCallback,
            MarkupType.TAG to { replaceFileUrls(params.tag); },
            MarkupType.HTML to { replaceFileUrls(params.html) }
        )
    }

    companion object {
        fun replaceFileUrls(input: String?): String? {
            return input?.let { // Regular expression to match "file:///" followed by path characters, ending with a dot
                val regex = "file:///[\\w\\d./_-]+\\."
                val replacedString = regex.toRegex().replace(input) { matchResult ->
                    // Replace "file:///" with "mobile-sdk-file://"
                    matchResult.value.replace("file:///", "mobile-sdk-file://")
                }
                replacedString
            }
        }
    }
}
