/*
 * Banner configuration built by RewardedBaseConfig from an optional JSON object, tagged "banner".
 */
package p.haeg.mediation

import org.json.JSONObject

class BannerAdConfig (
    obj: JSONObject?,
) : RewardedBaseConfig(obj, "banner") {
}
