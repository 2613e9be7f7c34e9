/*
 * Builds and holds the redirect data for admob redirection content from two JSON inputs.
 * setRedirectData pairs the header bidding adapter name, which extractRawTag decodes from the raw
 * JSON, with the tag that the caller's finder takes from the inner JSON's "content" object, and
 * stores the result in redirectData. isRedirectType tests a content type against the filtered
 * constants, and clear empties the stored data.
 */
package adsdk.core.mediation

import android.util.Base64
import p.haeg.mediation.ContentType
import p.haeg.mediation.ScarBiddingRedirectData
import p.haeg.mediation.findValueByKey
import p.haeg.mediation.runSafely
import org.json.JSONObject
import java.nio.charset.StandardCharsets

class ScarRedirectDataHolder {
    /**
     * A constant counts only if its value contains "admob" and its name contains "REDIRECTION";
     * both checks are case-sensitive.
     */
    private val redirectTypes = ContentType.values().filter {
        it.value.contains("admob") &&
                it.name.contains("REDIRECTION")
    }
    var redirectData: ScarBiddingRedirectData? = null

    /** Reads the header bidding adapter name from the base64 encoded "hbMeta" value. */
    fun extractRawTag(outerJson: JSONObject): String {
        // A missing "hbMeta" value makes the block null, and the elvis at the end turns that, or
        // any other null result, into "".
        return runSafely {
            (findValueByKey<String>(
                outerJson,
                "hbMeta"
            ) as String?)?.let { encodedValue ->
                val decodedBytes = Base64.decode(encodedValue, Base64.DEFAULT)
                val decodedString = String(decodedBytes, StandardCharsets.UTF_8)
                val meta = JSONObject(decodedString)
                // A missing "isHB" reads as false and a missing "dspid" reads as empty, so either
                // one gives "" below.
                val isHeaderBidding = meta.optBoolean("isHB")
                val adapterName = meta.optString("dspid")
                if (!isHeaderBidding || adapterName.isBlank()) {
                    return@runSafely ""
                } else {
                    adapterName
                }
            }
        } ?: ""
    }

    fun setRedirectData(
        rawJson: JSONObject,
        innerJson: JSONObject,
        tagFinderFun: (JSONObject) -> String?
    ) {
        // The inner "content" field is parsed as a JSON object and, when it parses, handed to the
        // caller's tag finder.
        redirectData = ScarBiddingRedirectData(
            extractRawTag(rawJson),
            runCatching { JSONObject(innerJson.optString("content")) }.getOrNull()?.let(tagFinderFun),
        )
    }

    fun isRedirectType(unityContentType: ContentType): Boolean {
        return redirectTypes.contains(unityContentType)
    }

    fun clear() {
        // The raw tag is cleared on the old object before the reference to it is dropped.
        redirectData?.clearRawTag()
        redirectData = null
    }
}
