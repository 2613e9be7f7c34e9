/*
 * Sets up the shared AdMob adapter base with the reflection id for rewarded interstitial ads.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class AdMobRewardedInterstitialAdapter(adMobObj: JSONObject?) :
    AdMobAdapterBase(adMobObj, ReflectionId.GAM_REWARDED_INTERSTITIAL_CID)
