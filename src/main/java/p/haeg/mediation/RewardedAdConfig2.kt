/*
 * Network configuration for the rewarded format, handled entirely by AdNetworkConfigBase.
 */
package p.haeg.mediation

import org.json.JSONObject

class RewardedAdConfig2(obj: JSONObject?) : AdNetworkConfigBase(obj, "rewarded")
