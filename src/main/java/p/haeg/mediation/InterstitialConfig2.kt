/*
 * Parses the "interstitial" section of a config object with Gson into two details objects, one
 * from "max_adview" and one from "wv". A missing sub-key gives Gson an empty string, which yields
 * null, so that field falls back to a new default instance.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

class InterstitialConfig2(jsonObj: JSONObject?) : PlayerConfigHolder(jsonObj, "interstitial") {

    private var webConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    private var maxAdViewConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()

    /**
     * Runs after both fields are set to defaults, so a missing "interstitial" section leaves them
     * as defaults.
     */
    init{
        jsonObj?.optJSONObject("interstitial")?.let {
            parseMaxAdView(it)
            parseWebView(it)
        }
    }

    fun parseMaxAdView(adConfig: JSONObject) {
        val maxSdkAdViewConfig = adConfig.optJSONObject("max_adview")
        val maxSdkAdViewConfigObj = GsonBuilder().create()
            .fromJson(maxSdkAdViewConfig?.toString() ?: "", RefGenericConfigAdNetworksDetails::class.java)
        maxAdViewConfig = maxSdkAdViewConfigObj ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseWebView(adConfig: JSONObject) {
        val wvConfig = adConfig.optJSONObject("wv")
        val wvConfigObj = GsonBuilder().create()
            .fromJson(wvConfig?.toString() ?: "", RefGenericConfigAdNetworksDetails::class.java)
        webConfig = wvConfigObj ?: RefGenericConfigAdNetworksDetails()
    }

    fun getMaxAdViewConfig() = maxAdViewConfig

    fun getWebViewConfig() = webConfig

}
