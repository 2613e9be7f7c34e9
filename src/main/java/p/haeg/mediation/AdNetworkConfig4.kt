/*
 * Holds one ad format's network configuration. It picks the sub-object named by adFormat from the
 * given JSON, and during construction Gson deserializes its "obj", "wv", "v_data", "v_data_x" and
 * "data" entries into the five detail fields. A missing entry yields a default-constructed details
 * object, so every lateinit field is set once construction finishes. Subclasses can override
 * parseAll to change what is parsed.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig4(obj: JSONObject?, adFormat: String) :
    PlayerConfigHolder(obj, adFormat) {

    /**
     * A null obj, or one lacking the key, gives an empty object; a key holding a non-object value
     * gives null, and each parse method then falls back to its default.
     */
    val json: JSONObject? = if (obj?.has(adFormat) == true) {
        obj.optJSONObject(adFormat)
    } else {
        JSONObject()
    }

    lateinit var obj: RefGenericConfigAdNetworksDetails
        private set
    lateinit var wv: RefGenericConfigAdNetworksDetails
        private set
    lateinit var data: RefStringConfigAdNetworksDetails
        private set
    lateinit var vastData: RefStringConfigAdNetworksDetails
        private set
    lateinit var vastDataBackup: RefStringConfigAdNetworksDetails

    val gson: Gson = GsonBuilder().create()

    /**
     * This block runs after json and gson are initialized only because it comes after their
     * declarations. An override of parseAll in a subclass runs before that subclass's own
     * properties are assigned.
     */
    init {
        parseAll()
    }

    open fun parseAll() {
        parseObjectConfig()
        parseWebViewConfig()
        parseVastDataConfig()
        parseVastDataBackupConfig()
        parseDataConfig()
    }

    fun parseDataConfig() {
        data = json?.optJSONObject("data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseObjectConfig() {
        obj = json?.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseVastDataConfig() {
        vastData = json?.optJSONObject("v_data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseVastDataBackupConfig() {
        vastDataBackup = json?.optJSONObject("v_data_x")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseWebViewConfig() {
        wv = json?.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
