/*
 * Passes an optional JSON object to AdJsonConfig under the name "banner".
 */
package p.haeg.mediation

import org.json.JSONObject

internal class BannerConfig3(obj: JSONObject?) : AdJsonConfig(obj, "banner")
