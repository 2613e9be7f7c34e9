/*
 * Adds two exoplayer config sections, parsed from the format JSON, to the banner ad config.
 * loadAll calls the parent's loading first, then fills exoplayerDynamicPoller and exoplayer;
 * reading either lateinit field before loadAll throws UninitializedPropertyAccessException.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class BaseAdConfig(
    obj: JSONObject?,
    adFormat: String?
) : AdNetworkBannerDetails(obj, adFormat) {

    lateinit var exoplayer: RefGenericConfigAdNetworksDetails
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    override fun loadAll() {
        super.loadAll()
        parseExoplayerDynamicPollerDetails()
        parseExoplayerDetails()
    }

    private fun parseExoplayerDetails() {
        exoplayer =
            formatJson?.optJSONObject("ex_obj")?.let {
                gson.fromJson(
                    it.toString(),
                    RefGenericConfigAdNetworksDetails::class.java
                )
            }
                ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseExoplayerDynamicPollerDetails() {
        exoplayerDynamicPoller =
            formatJson?.optJSONObject("ex_dpc")?.let {
                gson.fromJson(
                    it.toString(),
                    RefDynamicPollerConfigAdNetworksDetails::class.java
                )
            }
                ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
