package p.haeg.mediation

import org.json.JSONObject

/**
 * Moloco interstitial config, read from the "interstitial" section of the given JSON.
 */
class MolocoConfig(obj: JSONObject?) : PlayerConfig(obj, "interstitial")
