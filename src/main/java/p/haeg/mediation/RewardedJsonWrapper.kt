/*
 * Passes the JSON object and the name "rewarded" on to ConfigHolder.
 */
package p.haeg.mediation

import org.json.JSONObject

class RewardedJsonWrapper(obj: JSONObject) : ConfigHolder(obj, "rewarded")
