/*
 * Enriches the content of an ad request payload on a coroutine dispatcher, Dispatchers.Default
 * unless one is given. For the CONTENT markup type it first rewrites ge_vast_content and then
 * strips HTML resources from the same content.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class VastContentEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) : BaseDataEnricher(coroutineDispatcher), DataEnricher3 {

    override fun enrich(params: AdRequestPayload, dataEnricherCallback: EnrichedParamsCallback) {
        enrichWith(
            params,
            dataEnricherCallback,
            MarkupType.CONTENT to {
                // The return value is ignored; the change still applies because put modifies
                // params.content itself.
                extractVastContent(params.content)
                HtmlResourceStripper.strip(params.content)
            }
        )
    }

    private fun extractVastContent(data: JSONObject?): JSONObject? {
        if (data == null) return null
        val contentString = data.optString("ge_vast_content", "")

        // Content without a closing </tns:Ad> tag or a CDATA start is returned unchanged.
        if (contentString.contains("</tns:Ad>")) {
            val startIndex = contentString.indexOf("<![CDATA[")

            if (startIndex >= 0) {
                // Example: for x<![CDATA[abc]]> startIndex is 1, so the substring runs from 10 to
                // 13 and gives abc; a missing ]]> passes -1 as the end.
                val endIndex = contentString.indexOf("]]>")
                // 9 is the length of the "<![CDATA[" marker
                val newContent = AdUtils.substringSafe(
                    contentString,
                    startIndex + 9,
                    endIndex
                )
                return data.put("ge_vast_content", newContent.normalizeVastContent())
            }
        }
        return data
    }
}
