/*
 * Reads one ad format's section of a JSON config and turns ten named sub-objects into typed config
 * fields with Gson. Missing sections fall back to fixed default values. The constructor picks the
 * section and loadAll fills every lateinit field, so all of them are set once construction ends.
 * Status, error and result codes come from a separate RicConfig built from the same JSON. The
 * timeout getters read the bidding timing details.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class LevelPlayAdapterWrapper(obj: JSONObject?, adFormat: String?) : StatusCodes {

    /**
     * Uses "rewarded" when adFormat is null, but configJson below uses adFormat as given, so the
     * two can read different sections.
     */
    private val adConfig = RicConfig(obj, adFormat ?: "rewarded")

    /**
     * Declared before init, so it already exists when loadAll runs during construction.
     */
    private val gson: Gson = GsonBuilder().create()

    private var configJson: JSONObject? = JSONObject()

    init {
        // A missing key or null obj gives an empty object, so every loader takes its default. It
        // is null only when the key holds something other than an object, and the safe calls in
        // the loaders cover that case.
        configJson = if (obj?.has(adFormat) == true) obj.optJSONObject(adFormat) else JSONObject()
        loadAll()
    }


    lateinit var biddingInfoObj: RefGenericConfigAdNetworksDetails
    lateinit var biddingDataObj: RefGenericConfigAdNetworksDetails
    lateinit var legacyBiddingInfoObj: RefGenericConfigAdNetworksDetails
    lateinit var legacyBiddingDataObj: RefGenericConfigAdNetworksDetails
    lateinit var biddingTimingDetail: RefGenericConfigAdNetworksDetails
    lateinit var networkDecisionObj: RefGenericConfigAdNetworksDetails
    lateinit var smashListenerObj: RefGenericConfigAdNetworksDetails
    lateinit var weakRefObj: RefGenericConfigAdNetworksDetails
    lateinit var expirationObj: RefGenericConfigAdNetworksDetails
    lateinit var revenueData: RefJsonConfigAdNetworksDetails

    override fun getStatusCode(): Int {
        return adConfig.getStatusCode()
    }

    override fun getErrorCode(): Int {
        return adConfig.getErrorCode()
    }

    override fun getResultCode(): Int {
        return adConfig.getResultCode()
    }

    /**
     * biddingTimingDetail is always set by loadBiddingTimingDetail in init, from "b_t_d_c" or from
     * the 30, 50, 3 default. These getters can throw only if an overriding loadAll skips that
     * loader.
     */
    fun getVastTimeout(): Int {
        return biddingTimingDetail.getVastMD().toInt()
    }

    fun getJsonTimeout(): Int {
        return biddingTimingDetail.getJsonMD().toInt()
    }

    fun getMdTimeout(): Int {
        return biddingTimingDetail.getMd().toInt()
    }

    /**
     * Each loader writes only its own field, so the order has no effect on the results. An
     * override must still assign every lateinit field, or later reads throw
     * UninitializedPropertyAccessException.
     */
    open fun loadAll() {
        loadBiddingInfo()
        loadBiddingData()
        loadLegacyBiddingInfo()
        loadLegacyBiddingData()
        loadBiddingTimingDetail()
        loadNetworkDecision()
        loadSmashListener()
        loadWeakRef()
        loadExpiration()
        loadRevenueData()
    }

    /**
     * All loaders follow this pattern. A present "b_d_obj" object is turned into a string and read
     * by Gson. If configJson is null, or the key is missing or not an object, a fixed default is
     * built instead; here its first argument is 7.
     */
    fun loadBiddingData() {
        configJson?.optJSONObject("b_d_obj")?.let {
            biddingDataObj = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            biddingDataObj =
                RefGenericConfigAdNetworksDetails(7, 0, 0, null)
        }
    }

    fun loadBiddingInfo() {
        configJson?.optJSONObject("b_i_obj")?.let {
            biddingInfoObj = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            biddingInfoObj =
                RefGenericConfigAdNetworksDetails(3, 0, 0, null)
        }
    }

    fun loadBiddingTimingDetail() {
        configJson?.optJSONObject("b_t_d_c")?.let {
            biddingTimingDetail = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            // This is the only default with nonzero second and third values. The getters above
            // read it.
            biddingTimingDetail =
                RefGenericConfigAdNetworksDetails(
                    30,
                    50,
                    3,
                    null
                )
        }
    }

    fun loadExpiration() {
        configJson?.optJSONObject("exp_obj")?.let {
            expirationObj = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            expirationObj = RefGenericConfigAdNetworksDetails(3, 0, 0, null)
        }
    }

    fun loadLegacyBiddingData() {
        configJson?.optJSONObject("l_b_d_obj")?.let {
            legacyBiddingDataObj = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            legacyBiddingDataObj =
                RefGenericConfigAdNetworksDetails(5, 0, 0, null)
        }
    }

    fun loadLegacyBiddingInfo() {
        configJson?.optJSONObject("l_b_i_obj")?.let {
            legacyBiddingInfoObj = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            legacyBiddingInfoObj =
                RefGenericConfigAdNetworksDetails(5, 0, 0, null)
        }
    }

    fun loadNetworkDecision() {
        configJson?.optJSONObject("n_d_obj")?.let {
            networkDecisionObj = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            networkDecisionObj =
                RefGenericConfigAdNetworksDetails(6, 0, 0, null)
        }
    }

    /**
     * Unlike the others, this maps to the JSON-flavoured details type, and its default uses the
     * no-argument constructor.
     */
    fun loadRevenueData() {
        configJson?.optJSONObject("rv_j_d")?.let {
            revenueData = gson.fromJson(
                it.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        } ?: run {
            revenueData = RefJsonConfigAdNetworksDetails()
        }
    }

    fun loadSmashListener() {
        configJson?.optJSONObject("s_l_obj")?.let {
            smashListenerObj = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            smashListenerObj =
                RefGenericConfigAdNetworksDetails(7, 0, 0, null)
        }
    }

    fun loadWeakRef() {
        configJson?.optJSONObject("wr_obj")?.let {
            weakRefObj = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            // When "wr_obj" is missing, all numeric arguments are zero.
            weakRefObj = RefGenericConfigAdNetworksDetails(0, 0, 0, null)
        }
    }
}
