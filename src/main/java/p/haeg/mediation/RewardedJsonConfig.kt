/*
 * Declares the rewarded player config by passing the root JSON and the format name "rewarded" to
 * PlayerConfig.
 */
package p.haeg.mediation

import org.json.JSONObject

class RewardedJsonConfig(obj: JSONObject?) : PlayerConfig(obj, "rewarded")
