package p.haeg.mediation

import org.json.JSONObject

/**
 * Reads the "native" section of the Prebid config.
 */
class PrebidNativeConfig(obj: JSONObject?) : AdJsonConfig(obj, "native")
