package p.haeg.mediation

import org.json.JSONObject

/**
 * InMobi configuration read from the "rewarded" section.
 */
class InMobiConfig(obj: JSONObject?) : AdMobConfig(obj, "rewarded")
