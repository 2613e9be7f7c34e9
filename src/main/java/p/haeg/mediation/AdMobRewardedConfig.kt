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
    private val configHelper = RicConfig(adMobObj, "rewarded")

    init {
        // Uses the nested "rewarded" object when present; otherwise configJson keeps whatever the
        // base class set.
        if (adMobObj?.has("rewarded") == true) {
            configJson = adMobObj.optJSONObject("rewarded")
        }
        parseConfig()
    }

    override val statusCode: Int
        get() = configHelper.statusCode
    override val errorCode: Int
        get() = configHelper.errorCode
    override val resultCode: Int
        get() = configHelper.resultCode

    /**
     * The base parse runs first so configJson and shared fields are ready before the section
     * parsers read them.
     */
    override fun parseConfig() {
        super.parseConfig()
        parseTagConfig()
        parseGenericConfig()
        parseEpdPollerConfig()
        parseAdPollerConfig()
    }

    /**
     * A missing "adpc" object yields a default config rather than null, so callers never see null
     * after parsing.
     */
    fun parseAdPollerConfig() {
        val obj = configJson?.optJSONObject("adpc")
        if (obj == null) {
            adPollerConfig = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        adPollerConfig = gson.fromJson(obj.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    /**
     * Same rule for "epdpc": absent means a default instance.
     */
    fun parseEpdPollerConfig() {
        val obj = configJson?.optJSONObject("epdpc")
        if (obj == null) {
            epdPollerConfig = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        epdPollerConfig = gson.fromJson(obj.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    /**
     * The generic section is read from the key "obj"; absent means a default instance.
     */
    fun parseGenericConfig() {
        val obj = configJson?.optJSONObject("obj")
        if (obj == null) {
            genericConfig = RefGenericConfigAdNetworksDetails()
            return
        }
        genericConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails::class.java)
    }

    /**
     * Missing "tag" leaves jsonConfigDetails as a default instance, never null.
     */
    fun parseTagConfig() {
        val obj = configJson?.optJSONObject("tag")
        if (obj == null) {
            jsonConfigDetails = RefJsonConfigAdNetworksDetails()
            return
        }
        jsonConfigDetails = gson.fromJson(obj.toString(), RefJsonConfigAdNetworksDetails::class.java)
    }

}
