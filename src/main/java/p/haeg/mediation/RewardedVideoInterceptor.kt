/*
 * Connects the reward interceptor to ironSource rewarded video. The listener is a
 * RewardedVideoSmashListener resolved by reflection from the ad, and the reward item is Unit, so
 * granting a reward just calls onRewardedVideoAdRewarded.
 */
package p.haeg.mediation

import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener

import p.haeg.mediation.AdUtils.isClassAvailable

internal class RewardedVideoInterceptor(
    params: MediationRewardInterceptorParams<RewardedVideoSmashListener?>
) : MediationRewardInterceptor<RewardedVideoSmashListener?, Unit>(params) {

    override fun onRewardGranted(
        rewardListener: RewardedVideoSmashListener?, rewardItem: Unit
    ) {
        rewardListener?.onRewardedVideoAdRewarded()
    }

    /**
     * The item holds no data; creating it only runs the onAdReady hook with the ad.
     */
    override fun createRewardItem(ad: Any) {
        onAdReady(ad)
    }

    override fun createRewardListener(ad: Any): RewardedVideoSmashListener? {
        return ReflectionUtils3.resolve(
            targetClassToCast = RewardedVideoSmashListener::class.java,
            classFromWhichToExtract = ad,
            md = params.config.getResultCode()
        )
    }

    // called with the ad when the reward item is created
    open fun onAdReady(ad: Any) {

    }

    companion object {
        fun create(
            params: MediationRewardInterceptorParams<RewardedVideoSmashListener?>
        ): RewardedVideoInterceptor? {
            // Returns null when the ironSource listener class is not on the classpath, so no
            // interceptor is built without that SDK.
            return if (isClassAvailable("com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener")) {
                RewardedVideoInterceptor(params)
            } else {
                null
            }
        }
    }

}
