/*
 * Passes the given JSON, possibly null, to AdNetworkConfig4 with the fixed label "interstitial".
 */
package p.haeg.mediation

import org.json.JSONObject

internal class InterstitialAdConfig2(obj: JSONObject?) : AdNetworkConfig4(obj, "interstitial")
