package p.haeg.mediation

import org.json.JSONObject

/**
 * MyTarget banner config, read from the "banner" section of the given JSON.
 */
class MyTargetBannerConfig(obj: JSONObject?) : AdNetworkBannerDetails(obj, "banner")
