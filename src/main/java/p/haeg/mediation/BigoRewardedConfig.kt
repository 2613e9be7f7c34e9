package p.haeg.mediation

import org.json.JSONObject

/**
 * Bigo rewarded config, read from the "rewarded" section of the given JSON.
 */
class BigoRewardedConfig(obj: JSONObject?) : AdNetworkConfig4(obj, "rewarded")
