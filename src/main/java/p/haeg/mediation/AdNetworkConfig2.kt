/*
 * Parses an ad format's network configuration from JSON into five reference-detail fields using
 * Gson. The constructor picks the sub-object keyed by the format, then `parseConfigs` fills each
 * lateinit field. Each parser falls back to an empty details object when its key is missing or is
 * not an object, so after the base `parseConfigs` runs, all five fields are set. An override of
 * `parseConfigs` runs inside this class's init, before a subclass's own properties are
 * initialized.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig2(adNetworkConfig: JSONObject?, adFormat: String?) :
    PlayerConfigHolder(adNetworkConfig, adFormat) {

    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var dataTarget: RefStringConfigAdNetworksDetails
    lateinit var creativeId: RefStringConfigAdNetworksDetails
    lateinit var googleObject: RefGenericConfigAdNetworksDetails
    lateinit var maxObject: RefGenericConfigAdNetworksDetails
    /**
     * `gson` and `configJson` are declared above the init block, so they are already set when
     * `parseConfigs` runs there.
     */
    val gson: Gson = GsonBuilder().create()
    var configJson: JSONObject? = JSONObject()
        private set

    init {
        // Without the format key, `configJson` stays an empty object; if the key holds a
        // non-object, `optJSONObject` yields null. In both cases every parser uses its defaults.
        if (adNetworkConfig != null && adNetworkConfig.has(adFormat)) {
            this.configJson = adNetworkConfig.optJSONObject(adFormat)
        }
        parseConfigs()
    }

    fun parseCreativeId() {
        val json = configJson?.optJSONObject("crid")
        // If `crid` is absent, `creativeId` becomes a fresh default details object rather than
        // staying uninitialized.
        creativeId = json?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseData() {
        val json = configJson?.optJSONObject("data")
        data = json?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseDataTarget() {
        val json = configJson?.optJSONObject("data_target")
        dataTarget = json?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseGoogleObject() {
        val json = configJson?.optJSONObject("g_obj")
        googleObject = json?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseMaxObject() {
        val json = configJson?.optJSONObject("max_obj")
        maxObject = json?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) } ?: RefGenericConfigAdNetworksDetails()
    }

    open fun parseConfigs() {
        parseMaxObject()
        parseGoogleObject()
        parseData()
        parseDataTarget()
        parseCreativeId()
    }
}
