/*
 * Each property is filled from the section json; the base class receives the same object and
 * format name. A null obj or a missing section yields an empty JSONObject, so all three properties
 * get empty details.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Base of the Moloco configs: parses the per-format "obj", "wv" and "data" sections once, at
 * construction. An absent section gives an empty details object, never null.
 */
open class PlayerConfig(obj: JSONObject?, adFormat: String) : PlayerConfigHolder(obj, adFormat) {

    private val gson = GsonBuilder().create()

    /**
     * gson and json must be declared before the three properties below. Kotlin runs property
     * initialisers in order, and those properties read both.
     */
    private val json = obj?.optJSONObject(adFormat) ?: JSONObject()

    /** Where the Moloco ad object sits inside the mediator's ad. */
    val config: RefGenericConfigAdNetworksDetails = json.optJSONObject("obj")?.let {
        // The entry is mapped through its text, so its field names must match the details class.
        gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
    } ?: RefGenericConfigAdNetworksDetails()

    /** Where the ad's WebView sits inside the ad object. */
    val adNetworkDetails: RefGenericConfigAdNetworksDetails = json.optJSONObject("wv")?.let {
        gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
    } ?: RefGenericConfigAdNetworksDetails()

    /** Key and depth of the ad's creative markup. */
    val data: RefStringConfigAdNetworksDetails = json.optJSONObject("data")?.let {
        gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
    } ?: RefStringConfigAdNetworksDetails()
}
