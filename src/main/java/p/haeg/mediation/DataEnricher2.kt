package p.haeg.mediation

import android.util.Base64
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DataEnricher2 internal constructor(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseDataEnricher(coroutineDispatcher), DataEnricher3 {

    /**
     * Attempts to decode a Base64-encoded string.
     * Returns the original string if decoding fails or if the input is not valid Base64.
     */
    fun decodeBase64(data: String?): String? {
        // Null, empty, or non-Base64 input is returned unchanged.
        if (data.isNullOrEmpty() || !SdkUtils.isBase64(data)) {
            return data
        }
        return try {
            // The decoded bytes are read as UTF-8. Bytes that are not valid UTF-8 become
            // replacement characters, not an exception.
            String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            data
        }
    }


    /**
     * Enriches supported [AdRequestPayload] fields by decoding their Base64 values,
     * if applicable.
     *
     * @param params The original ad request payload.
     * @param dataEnricherCallback Callback invoked with the enriched parameters.
     */
    override fun enrich(params: AdRequestPayload, dataEnricherCallback: EnrichedParamsCallback) {
        // Each markup type is paired with a producer. The producer logs the raw value before
        // returning the decoded one.
        enrichWith(
            params, dataEnricherCallback,
            MarkupType.TAG to {
                ErrorLogger.logConfig(params.tag)
                decodeBase64(params.tag)
            },
            MarkupType.HTML to {
                ErrorLogger.logConfig(params.html)
                decodeBase64(params.html)
            },
        )
    }

}
