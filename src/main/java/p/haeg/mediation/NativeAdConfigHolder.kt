/*
 * Reads the native section of an AdMob JSON config. After the base initialize, config is filled
 * from its obj entry through Gson, or set to a default instance when that entry is missing.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails

import org.json.JSONObject

internal class NativeAdConfigHolder(adMobObj: JSONObject) : JsonAdConfig(adMobObj, "native") {

    var config: RefGenericConfigAdNetworksDetails? = null

    override fun initialize() {
        super.initialize()
        loadConfig()
    }

    private fun loadConfig() {
        config = adNetworkJson.optJSONObject("obj")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }

}
