/*
 * Finds the section of a configuration JSON named by adFormatKey and parses its "wv" and "nav"
 * sub-objects into RefGenericConfigAdNetworksDetails with Gson. When a sub-object is missing, it
 * uses fixed default details instead. All parsing runs once in the constructor, and the getters
 * only return the cached results.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

internal open class AdFormatConfig(
    private val configJson: JSONObject?,
    private val adFormatKey: String,
) {
    private val gson: Gson = GsonBuilder().create()

    private var formatJson: JSONObject = JSONObject()
    private var wvDetails: RefGenericConfigAdNetworksDetails? = null
    private var navDetails: RefGenericConfigAdNetworksDetails? = null

    /**
     * selectFormatObject must run first because both parse methods read formatJson, which is
     * otherwise still the empty placeholder.
     */
    init {
        selectFormatObject()
        parseWvDetails()
        parseNavDetails()
    }

    fun getNavDetails(): RefGenericConfigAdNetworksDetails? = navDetails

    fun getWvDetails(): RefGenericConfigAdNetworksDetails? = wvDetails

    private fun selectFormatObject() {
        // A null configJson, or a key that is missing or not an object, gives an empty object, so
        // both details then take their defaults.
        formatJson = configJson?.optJSONObject(adFormatKey) ?: JSONObject()
    }

    private fun parseNavDetails() {
        val navJson = formatJson.optJSONObject("nav")
        if (navJson == null) {
            navDetails = RefGenericConfigAdNetworksDetails(
                3,
                0,
                0,
                null
            )
        } else {
            navDetails = gson.fromJson(navJson.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    private fun parseWvDetails() {
        val wvJson = formatJson.optJSONObject("wv")
        if (wvJson == null) {
            wvDetails = RefGenericConfigAdNetworksDetails(
                10,
                0,
                0,
                null
            )
        } else {
            wvDetails =
                gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }
}
