/*
 * Base ad config that reads the "rewarded" section of the given JSON.
 */
package p.haeg.mediation

import org.json.JSONObject

class RewardedConfig(rewardedConfig: JSONObject?) : BaseAdConfig(rewardedConfig, "rewarded")
