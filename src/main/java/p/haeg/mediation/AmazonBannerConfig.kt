package p.haeg.mediation

import org.json.JSONObject

/**
 * Reads the "banner" section of the Amazon config.
 */
class AmazonBannerConfig(obj: JSONObject?) : AdJsonConfig(obj, "banner")
