/*
 * Removes every HTMLResource element from the "ge_vast_content" string of a JSON item, changing
 * the item in place.
 */
package p.haeg.mediation

import org.json.JSONObject

internal object HtmlResourceStripper {

    fun strip(item: JSONObject?): JSONObject? {
        return stripHtmlResource(item)
    }

    fun stripHtmlResource(item: JSONObject?): JSONObject? {
        return item?.let {
            val key = "ge_vast_content"
            // A missing key reads as an empty string, and the put below then stores that empty
            // string under the key.
            val input = it.optString(key, "")
            // DOT_MATCHES_ALL lets a block span lines. The lazy .*? ends each match at the first
            // closing tag, so text between two blocks is kept.
            val regex = "<HTMLResource>.*?</HTMLResource>".toRegex(RegexOption.DOT_MATCHES_ALL)
            regex.replace(input) { matchResult ->
                val content = matchResult.value
                // Removing the whole match from itself leaves an empty string, so the entire
                // element, CDATA included, is dropped.
                val preservedCdata = content.replace(content, "")
                preservedCdata
            }.let { sanitized ->
                it.put(key, sanitized)
            }
            it
        }
    }
}
