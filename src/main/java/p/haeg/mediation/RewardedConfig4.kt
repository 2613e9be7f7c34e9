/*
 * Reads the "rewarded" section of a config JSON object. Status, error and result codes come from a
 * RicConfig built over the same section, while construction parses the "raw" and "wv" sub-objects
 * into detail objects with Gson, falling back to empty instances when a sub-object is absent.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.json.JSONObject

class RewardedConfig4(obj: JSONObject?) : StatusCodes {
    private val rewardedSection: RicConfig = RicConfig(obj, "rewarded")
    val gson: Gson = GsonBuilder().create()
    var rawDetails: RefStringConfigAdNetworksDetails? = null
    var webViewDetails: RefGenericConfigAdNetworksDetails? = null
    /**
     * A null input or a missing or non-object "rewarded" key yields an empty object, so parsing
     * always has a source.
     */
    var json: JSONObject = obj?.takeIf { it.has("rewarded") }?.optJSONObject("rewarded") ?: JSONObject()

    override fun getStatusCode() = rewardedSection.getStatusCode()

    override fun getErrorCode() = rewardedSection.getErrorCode()

    override fun getResultCode() = rewardedSection.getResultCode()

    /**
     * Property initializers and init blocks run in source order, so json and gson are already set
     * when this runs.
     */
    init {
        loadDetails()
    }

    /**
     * After loadDetails the field holds at least an empty instance, so the non-null assertion
     * holds unless the var is later set to null.
     */
    fun requireRawDetails(): RefStringConfigAdNetworksDetails = rawDetails!!

    fun findWebViewDetails(): RefGenericConfigAdNetworksDetails? = webViewDetails

    fun loadDetails() {
        parseRawDetails()
        parseWebViewDetails()
    }

    fun parseRawDetails() {
        rawDetails = json.optJSONObject("raw")
            ?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
            ?: RefStringConfigAdNetworksDetails()
    }

    fun parseWebViewDetails() {
        webViewDetails = json.optJSONObject("wv")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }
}
