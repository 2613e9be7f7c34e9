/*
 * Parses the section of a network configuration JSON for one ad format into three typed detail
 * objects with Gson. The sub-object named by adFormat is picked once, then the keys "wv", "obj"
 * and "wv_dpc" are each read into their own field. A missing key gives a default-constructed
 * detail, so after construction all three lateinit fields are set.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

abstract class AdNetworkConfigBase(obj: JSONObject?, adFormat: String) :
    PlayerConfigHolder(obj, adFormat) {

    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var dynamicWV: RefDynamicPollerConfigAdNetworksDetails

    private val gson = GsonBuilder().create()

    /**
     * Here obj is the constructor parameter, not the property of the same name. A null obj or a
     * missing format key gives an empty JSONObject, so every parse falls back to defaults.
     */
    private var json = obj?.optJSONObject(adFormat) ?: JSONObject()

    /**
     * Kotlin runs initializers and init blocks in declaration order, so gson and json must stay
     * above this block or they would still be null when parsing runs.
     */
    init {
        parseAllConfigs()
    }

    fun parseAllConfigs() {
        parseWvConfig()
        parseObjConfig()
        parseDynamicWvConfig()
    }

    fun parseWvConfig() {
        wv = json.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseObjConfig() {
        obj = json.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseDynamicWvConfig() {
        dynamicWV = json.optJSONObject("wv_dpc")?.let {
            gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }

}
