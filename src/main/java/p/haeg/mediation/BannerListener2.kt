package p.haeg.mediation

import org.json.JSONObject

/**
 * Meson configuration read from the "banner" section of the given JSON.
 */
class BannerListener2(obj: JSONObject?) : AdNetworkConfigBase(obj, "banner")
