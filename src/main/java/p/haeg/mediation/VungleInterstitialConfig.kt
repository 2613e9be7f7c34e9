package p.haeg.mediation

import org.json.JSONObject

/**
 * Vungle configuration read from the "interstitial" section of the given JSON.
 */
class VungleInterstitialConfig(obj: JSONObject?) : AdNetworkConfigBase(obj, "interstitial")
