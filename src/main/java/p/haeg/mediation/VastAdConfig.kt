/*
 * Parses ad config JSON, adding player poller settings read from "mp_pol" after the base fields
 * are parsed.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import org.json.JSONObject

class VastAdConfig(
    obj: JSONObject?,
    adFormat: String?
) : AdConfigParser2(obj, adFormat) {

    lateinit var playerPoller: RefDynamicPollerConfigAdNetworksDetails
        private set

    override fun parseAll() {
        super.parseAll()
        parsePlayerPoller()
    }

    fun parsePlayerPoller() {
        // A missing or non-object "mp_pol" yields a default instance, so playerPoller is always
        // set once parseAll runs; reading it before then throws.
        playerPoller = configJson?.optJSONObject("mp_pol")?.let {
            gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }

}
