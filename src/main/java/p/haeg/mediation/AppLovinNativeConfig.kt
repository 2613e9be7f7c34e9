/*
 * Wraps an optional JSON object as an AdConfigWrapper labelled "native".
 */
package p.haeg.mediation

import org.json.JSONObject

internal class AppLovinNativeConfig(obj: JSONObject?) : AdConfigWrapper(obj, "native")
