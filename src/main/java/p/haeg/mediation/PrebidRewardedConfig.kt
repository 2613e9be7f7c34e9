package p.haeg.mediation

import org.json.JSONObject

/**
 * Reads the "rewarded" section of the Prebid config.
 */
class PrebidRewardedConfig(obj: JSONObject?) : AdJsonConfig(obj, "rewarded")
