package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

class ClickUrlEnricher(
    val replaceFilePrefix: Boolean = true,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseDataEnricher(coroutineDispatcher), DataEnricher3 {

    private val redirectKey = "redirectUrl"
    private var clickUrl: String = ""
    private var jsonResponse: JSONObject? = null

    fun setJsonResponse(jsonResponse: JSONObject?) {
        this.jsonResponse = jsonResponse
    }

    override fun enrich(
        params: AdRequestPayload,
        dataEnricherCallback: EnrichedParamsCallback
    ) {
        enrichWith(
            params,
            dataEnricherCallback,
            MarkupType.TAG to {
                // The processed result is not used; the click tag is added to the raw tag.
                if (replaceFilePrefix) {
                    DataEnricher.replaceFileUrls(params.getTag())
                }
                withClickTag(params.getTag())
            },
            MarkupType.HTML to {
                if (replaceFilePrefix) {
                    DataEnricher.replaceFileUrls(params.getHtml())
                }
                withClickTag(params.getHtml())
            }
        )
    }

    /**
     * The click URL is resolved once and cached: from the JSON response first, then from the tag.
     * A null or blank tag, or a failure, returns the tag unchanged.
     */
    fun withClickTag(tag: String?): String? {
        return runSafely {
            tag?.takeIf { it.isNotBlank() }?.let {
                if (clickUrl.isBlank()) {
                    clickUrl = extractClickUrl()
                    if (clickUrl.isBlank()) {
                        clickUrl = parseRedirectUrl(it)
                    }
                }
                "$it <!-- sdkclickurl:$clickUrl -->"
            }
        } ?: tag
    }

    fun parseRedirectUrl(tag: String): String {
        // Lazy match of "redirectUrl":"...". The strip below only removes the key when there is no
        // whitespace around the colon; the closing quote stays in the result.
        val mmRegex = "\"$redirectKey\"\\s*:\\s*\"(.*?)\"".toRegex()
        val match = mmRegex.find(tag)
        val redirectUrl = match?.value?.replace("\"$redirectKey\":\"", "") ?: ""
        return redirectUrl
    }

    fun extractClickUrl(): String {
        // Reads only the first entry of "ads", and uses "click_url" when redirectUrl is missing or
        // blank. Returns "" when there is no response or no ads.
        return jsonResponse?.let {
            (findValueByKey(it, "ads") as JSONArray?)?.let { adsArray ->
                adsArray.getJSONObject(0)?.let { ad ->
                    var clickUrl = findValueByKey(ad, redirectKey) as String?
                    if (clickUrl.isNullOrBlank()) {
                        clickUrl = findValueByKey(ad, "click_url") as String?
                    }
                    clickUrl
                }
            } ?: ""
        } ?: ""
    }


}
