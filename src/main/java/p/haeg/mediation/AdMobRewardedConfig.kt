/*
 * Builds the rewarded-format configuration for an ad network from a JSON object. The constructor
 * narrows the working JSON to its "rewarded" child when there is one, then loadAll runs the base
 * loading followed by four parsers. Each parser deserializes one child object ("tag", "obj",
 * "epdpc" or "adpc") with Gson, or stores a default-constructed details object, so none of the
 * parsed fields is left null after construction. Status, error and result codes come from a
 * separate RicConfig.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails

import org.json.JSONObject

class AdMobRewardedConfig(adMobObj: JSONObject?) : AdConfigBase(
    ReflectionId.ADMOB_REWARDED_CID,
    adMobObj,
    "rewarded"
), StatusCodes {

    var genericConfig: RefGenericConfigAdNetworksDetails? = null
    var epdPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    var adPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    /**
     * Built from the whole input object and the format key, independently of the json narrowing
     * below.
     */
    private val configHelper = RicConfig(adMobObj, "rewarded")

    init {
        // Without a "rewarded" child, json keeps what the base constructor set; with
        // {"rewarded":{"adpc":{...}}}, json becomes the inner object and "adpc" is looked up
        // there.
        if (adMobObj?.optJSONObject("rewarded") != null) {
            json = adMobObj.optJSONObject("rewarded")
        }
        // Must come after the narrowing so the parsers read the rewarded section.
        loadAll()
    }

    override fun getStatusCode(): Int =
        configHelper.getStatusCode()
    override fun getErrorCode(): Int =
        configHelper.getErrorCode()
    override fun getResultCode(): Int =
        configHelper.getResultCode()

    override fun loadAll() {
        // Base loading runs first; the parsers then overwrite their fields, including the
        // inherited jsonConfig.
        super.loadAll()
        parseTagConfig()
        parseGenericConfig()
        parseEpdPollerConfig()
        parseAdPollerConfig()
    }

    fun parseAdPollerConfig() {
        val obj = json?.optJSONObject("adpc")
        // A missing, non-object or unreachable "adpc" yields a default instance, not null.
        if (obj == null) {
            adPollerConfig = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        adPollerConfig = gson.fromJson(obj.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    fun parseEpdPollerConfig() {
        val obj = json?.optJSONObject("epdpc")
        if (obj == null) {
            epdPollerConfig = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        epdPollerConfig = gson.fromJson(obj.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    fun parseGenericConfig() {
        val obj = json?.optJSONObject("obj")
        if (obj == null) {
            genericConfig = RefGenericConfigAdNetworksDetails()
            return
        }
        genericConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails::class.java)
    }

    fun parseTagConfig() {
        val obj = json?.optJSONObject("tag")
        if (obj == null) {
            jsonConfig = RefJsonConfigAdNetworksDetails()
            return
        }
        jsonConfig = gson.fromJson(obj.toString(), RefJsonConfigAdNetworksDetails::class.java)
    }

}
