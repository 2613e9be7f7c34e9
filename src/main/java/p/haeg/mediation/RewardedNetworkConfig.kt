/*
 * Passes a nullable JSON object and "rewarded" on to RewardedBaseConfig.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class YandexRewardedConfig(obj: JSONObject?) : RewardedBaseConfig(obj, "rewarded")
