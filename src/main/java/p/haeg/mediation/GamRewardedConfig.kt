/*
 * Parses the "rewarded" section of an ad network JSON into typed gson detail objects, and
 * delegates status, error and result codes to a RicConfig built from the same JSON. Construction
 * narrows json to the "rewarded" sub-object when one exists, builds the resolver, then runs
 * loadAll. loadAll calls the base loader first and then the tag, obj, adpc, epdpc and prebid_epdpc
 * parsers. Each parser stores an empty details object when its key is absent, so every lateinit
 * field is assigned by the end of construction.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

class GamRewardedConfig(adMobObj: JSONObject?) : AdConfigBase(
    ReflectionId.GAM_REWARDED_CID,
    adMobObj, "rewarded"
), StatusCodes {
    private val cidResolver: RicConfig
    private lateinit var genericDetails: RefGenericConfigAdNetworksDetails
    private lateinit var epdpcDetails: RefDynamicPollerConfigAdNetworksDetails
    private lateinit var adpcDetails: RefDynamicPollerConfigAdNetworksDetails
    private lateinit var prebidEpdpcDetails: RefDynamicPollerConfigAdNetworksDetails


    override fun getStatusCode(): Int {
        return cidResolver.getStatusCode()
    }

    override fun getErrorCode(): Int {
        return cidResolver.getErrorCode()
    }

    override fun getResultCode(): Int {
        return cidResolver.getResultCode()
    }

    init {
        // Without a "rewarded" object, json keeps the value the base class set.
        if (adMobObj != null && adMobObj.optJSONObject("rewarded") != null) {
            json = adMobObj.optJSONObject("rewarded")
        }
        cidResolver = RicConfig(adMobObj, "rewarded")

        loadAll()
    }


    override fun loadAll() {
        super.loadAll()
        parseTag()
        parseGeneric()
        parseAdpc()
        parseEpdpc()
        parsePrebidEpdpc()
    }

    /**
     * Fills the base class's jsonConfig rather than a field of this class.
     */
    fun parseTag() {
        val tagObj = json.optJSONObject("tag")
        if (tagObj == null) {
            jsonConfig = RefJsonConfigAdNetworksDetails()
            return
        }
        jsonConfig = gson.fromJson(tagObj.toString(), RefJsonConfigAdNetworksDetails::class.java)
    }

    fun parseGeneric() {
        val objObj = json.optJSONObject("obj")
        if (objObj == null) {
            genericDetails = RefGenericConfigAdNetworksDetails()
            return
        }
        genericDetails =
            gson.fromJson(objObj.toString(), RefGenericConfigAdNetworksDetails::class.java)
    }

    fun parseAdpc() {
        val adpc = json.optJSONObject("adpc")
        if (adpc == null) {
            adpcDetails = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        adpcDetails = gson.fromJson(adpc.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    fun parseEpdpc() {
        val epdpc = json.optJSONObject("epdpc")
        if (epdpc == null) {
            epdpcDetails = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        epdpcDetails =
            gson.fromJson(epdpc.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    fun parsePrebidEpdpc() {
        val prebidEpdpc = json.optJSONObject("prebid_epdpc")
        if (prebidEpdpc == null) {
            prebidEpdpcDetails = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        prebidEpdpcDetails =
                    gson.fromJson(prebidEpdpc.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    /**
     * Safe to read after construction, because loadAll in init always assigns this field.
     */
    fun getEpdpcDetails(): RefDynamicPollerConfigAdNetworksDetails {
        return epdpcDetails
    }

    fun getGenericDetails(): RefGenericConfigAdNetworksDetails {
        return genericDetails
    }
}
