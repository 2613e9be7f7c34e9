/*
 * Banner ad-network configuration. After the base parsing, it reads the "m_obj" JSON object
 * through gson into mediatorObject. When that key is absent it uses a default-constructed instance
 * instead.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class BannerConfig2(obj: JSONObject?) : AdNetworkConfig4(obj, "banner") {

    lateinit var mediatorObject: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        loadMediatorObject()
    }

    fun loadMediatorObject() {
        val jsonObject = json?.optJSONObject("m_obj")
        val config = if (jsonObject != null)
            gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
        else null

        mediatorObject = config ?: RefGenericConfigAdNetworksDetails()
    }
}
