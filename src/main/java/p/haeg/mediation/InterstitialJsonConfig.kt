/*
 * Interstitial ad settings, read from the JSON section keyed "interstitial".
 */
package p.haeg.mediation

import org.json.JSONObject

class InterstitialJsonConfig(obj: JSONObject?) : AdJsonConfig(obj, "interstitial")
