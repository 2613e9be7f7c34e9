package adsdk.core.mediation

import org.json.JSONObject

/**
 * Reads interstitial settings under the "interstitial" key of the given JSON.
 */
internal class InterstitialJsonConfig(obj: JSONObject) : AdFormatJsonConfig(obj, "interstitial")
