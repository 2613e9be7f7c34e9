package p.haeg.mediation

import org.json.JSONObject

/**
 * InMobi configuration read from the "banner" section.
 */
class AdMobBannerConfig(obj: JSONObject?) : AdMobConfig(obj, "banner")
