package p.haeg.mediation

import org.json.JSONObject

/**
 * MyTarget native config, read from the "native" section of the given JSON.
 */
class MyTargetNativeConfig(obj: JSONObject?) : AdNetworkBannerDetails(obj, "native")
