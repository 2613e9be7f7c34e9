package p.haeg.mediation

import org.json.JSONObject

/**
 * MyTarget interstitial config, read from the "interstitial" section of the given JSON.
 */
class InterstitialAdapterHolder(obj: JSONObject?) : BaseAdConfig(obj, "interstitial")
