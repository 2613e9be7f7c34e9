package p.haeg.mediation

import org.json.JSONObject

/**
 * Vungle configuration read from the "native" section of the given JSON.
 */
class VungleNativeConfig(obj: JSONObject?) : AdNetworkConfigBase(obj, "native")
