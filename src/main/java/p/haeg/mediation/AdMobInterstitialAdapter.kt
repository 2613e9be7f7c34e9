/*
 * Supplies AdMobConfig with "interstitial" as the format key for this JSON.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class AdMobInterstitialAdapter(adMobObj: JSONObject) : AdMobConfig(adMobObj, "interstitial")
