/*
 * Passes the given JSON object, which may be null, to AdJsonConfig with the "interstitial" key.
 */
package adsdk.core.mediation

import org.json.JSONObject
import p.haeg.mediation.AdJsonConfig

internal class InterstitialJsonConfig(obj: JSONObject?) : AdJsonConfig(obj, "interstitial")
