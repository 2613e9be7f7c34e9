/*
 * Binds AdMobAdapterBase to the rewarded interstitial reflection id and adds no behavior.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class AdMobRewardedInterstitialAdapter2(
    adMobObj: JSONObject?
) : AdMobAdapterBase(
    adMobObj,
    ReflectionId.ADMOB_REWARDED_INTERSTITIAL_CID
)
