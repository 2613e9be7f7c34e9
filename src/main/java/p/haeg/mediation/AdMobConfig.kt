/*
 * Turns the format's JSON into two RefGenericConfigAdNetworksDetails objects after BaseAdConfig's
 * own loading. loadAll runs the parent's loadAll first, then fills webViewConfig from the "obj"
 * entry and adMobConfig from the "m_obj" entry.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails

import org.json.JSONObject

open class AdMobConfig(adMobObj: JSONObject?, format: String) : BaseAdConfig(adMobObj, format) {

    lateinit var webViewConfig: RefGenericConfigAdNetworksDetails
    lateinit var adMobConfig: RefGenericConfigAdNetworksDetails

    override fun loadAll() {
        super.loadAll()

        loadWebViewConfig()
        loadMobConfig()
    }

    fun loadMobConfig() {
        val jsonObject = formatJson?.optJSONObject("m_obj")
        // If the entry is missing or Gson returns null, an empty details object is used, so the
        // lateinit field is set after every call and reads after loadAll cannot throw.
        adMobConfig = if (jsonObject == null) {
            RefGenericConfigAdNetworksDetails()
        } else {
            gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails::class.java) ?: RefGenericConfigAdNetworksDetails()
        }
    }

    fun loadWebViewConfig() {
        val jsonObject = formatJson?.optJSONObject("obj")
        webViewConfig = if (jsonObject == null) {
            RefGenericConfigAdNetworksDetails()
        } else {
            gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails::class.java) ?: RefGenericConfigAdNetworksDetails()
        }
    }
}
