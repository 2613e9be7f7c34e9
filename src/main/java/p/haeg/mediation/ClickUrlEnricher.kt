/*
 * Appends the ad's click URL as an HTML comment to a request's tag or HTML markup, and can first
 * rewrite file URLs in that markup. The click URL comes from the JSON response given to
 * setJsonResponse, read from the first "ads" entry under the redirect key and then under
 * click_url. When neither gives a URL, it falls back to a redirectUrl value found in the markup
 * itself. The resolved URL is cached, so the JSON response should be set before the first enrich
 * call.
 */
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
    /**
     * Once non-blank, it is reused for all later markup; a blank result is looked up again on the
     * next call.
     */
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
                // The click tag is added to the tag after file URLs are replaced.
                var tag = params.getTag()
                if (replaceFilePrefix) {
                    tag = DataEnricher.replaceFileUrls(tag)
                }
                withClickTag(tag)
            },
            MarkupType.HTML to {
                var html = params.getHtml()
                if (replaceFilePrefix) {
                    html = DataEnricher.replaceFileUrls(html)
                }
                withClickTag(html)
            }
        )
    }

    fun withClickTag(tag: String?): String? {
        return runSafely {
            // Blank or null markup gets no comment, and when runSafely yields null the original
            // markup is returned unchanged.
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
        // Lazy match of "redirectUrl":"...". The captured value between the quotes is returned.
        val mmRegex = "\"$redirectKey\"\\s*:\\s*\"(.*?)\"".toRegex()
        // For markup containing "redirectUrl" : "abc", group 1 is abc; with no match the result is
        // an empty string.
        val match = mmRegex.find(tag)
        val redirectUrl = match?.groupValues?.get(1) ?: ""
        return redirectUrl
    }

    fun extractClickUrl(): String {
        // Only the first ads entry is examined, and a missing response, ads key or URL gives an
        // empty string.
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
