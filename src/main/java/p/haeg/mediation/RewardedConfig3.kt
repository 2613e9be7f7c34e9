/*
 * Holds the rewarded-format configuration: the base parsing plus the "rm" section. Status, error
 * and result codes are taken from a separate RicConfig built on the same JSON.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class RewardedConfig3(
    obj: JSONObject?
) : AdNetworkConfigs(obj, "rewarded"), StatusCodes {

    private val rewardedParams = RicConfig(obj, "rewarded")

    var rmDetails: RefStringConfigAdNetworksDetails? = null

    override fun loadConfigs() {
        super.loadConfigs()
        // A missing or non-object "rm" entry yields an empty default details object, so rmDetails
        // is non-null once loadConfigs has run.
        parseRmDetails()
    }

    private fun parseRmDetails() {
        rmDetails = (configJson.optJSONObject("rm")?.toString()
            ?.let { json ->
                gson.fromJson(
                    json,
                    RefStringConfigAdNetworksDetails::class.java
                )
            }) ?: RefStringConfigAdNetworksDetails()
    }

    override fun getStatusCode() = rewardedParams.getStatusCode()

    override fun getErrorCode() = rewardedParams.getErrorCode()

    override fun getResultCode() = rewardedParams.getResultCode()

}
