/*
 * Builds the config details for one ad format from a JSON block. It picks the sub-object keyed by
 * the format name and deserializes its "w_b_r" entry with Gson. When either is absent it falls
 * back to a default-constructed details object. Parsing runs in the constructor, so details is
 * filled once construction ends.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdConfigParser(adMobObj: JSONObject?, adFormat: String) {

    private val gson: Gson = GsonBuilder().create()
    private var formatObj: JSONObject? = JSONObject()
    var details: RefGenericConfigAdNetworksDetails? = null

    init {
        // A null adMobObj or a missing key gives an empty object, which makes parseDetails produce
        // default details.
        formatObj = if (adMobObj?.has(adFormat) == true) {
            adMobObj.optJSONObject(adFormat)
        } else {
            JSONObject()
        }
        init()
    }

    private fun init() {
        parseDetails()
    }

    private fun parseDetails() {
        // optJSONObject returns null when the key is missing or not an object, which selects the
        // default branch.
        val detailsObj = formatObj?.optJSONObject("w_b_r")
        details = if (detailsObj != null) {
            (gson.fromJson(detailsObj.toString(), RefGenericConfigAdNetworksDetails::class.java))
        } else {
            (RefGenericConfigAdNetworksDetails())
        }
    }
}
