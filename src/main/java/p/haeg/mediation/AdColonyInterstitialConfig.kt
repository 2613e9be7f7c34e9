package p.haeg.mediation

import org.json.JSONObject

/**
 * Holds the "interstitial" section of the given JSON.
 */
class AdColonyInterstitialConfig(obj: JSONObject) : ConfigHolder(obj, "interstitial")
