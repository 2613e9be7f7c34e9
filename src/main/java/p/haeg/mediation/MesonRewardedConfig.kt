package p.haeg.mediation

import org.json.JSONObject

/**
 * Meson configuration read from the "rewarded" section of the given JSON.
 */
class MesonRewardedConfig(obj: JSONObject?) : AdNetworkConfigBase(obj, "rewarded")
