/*
 * Returns a GAM reward interceptor only when the Google Mobile Ads reward classes are available,
 * and null otherwise. The interceptor pulls the app's OnUserEarnedRewardListener and the
 * RewardItem out of the ad object with uncached ReflectionUtils3 searches. On a granted reward it
 * calls that listener with the item.
 */
package p.haeg.mediation

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/**
 * Builds the reward interceptor of a GAM rewarded ad: the app's reward listener and the reward item
 * are read from the ad by reflection, at the depths of the config's status and result codes.
 */
internal object RewardInterceptorFactory {

    /** Null when the Google Mobile Ads reward classes are not on the classpath. */
    fun create(params: MediationRewardInterceptorParams<OnUserEarnedRewardListener>): MediationRewardInterceptor<*, *>? {
        // Both classes are checked before GamRewardInterceptor is created, since its signatures
        // refer to them.
        if (AdUtils.isClassAvailable("com.google.android.gms.ads.OnUserEarnedRewardListener")
            && AdUtils.isClassAvailable("com.google.android.gms.ads.rewarded.RewardItem")
        ) {
            return GamRewardInterceptor(params)
        }
        return null
    }

    private class GamRewardInterceptor(
        params: MediationRewardInterceptorParams<OnUserEarnedRewardListener>
    ) : MediationRewardInterceptor<OnUserEarnedRewardListener, RewardItem?>(params) {

        override fun onRewardGranted(rewardListener: OnUserEarnedRewardListener, rewardItem: RewardItem?) {
            // A reward with no item found on the ad is dropped, and the listener is not called.
            rewardItem?.let { rewardListener.onUserEarnedReward(it) }
        }

        /**
         * The config's codes serve only as search depths. These searches are uncacheable, so each
         * call walks the ad's fields anew.
         */
        override fun createRewardItem(ad: Any): RewardItem? =
            ReflectionUtils3.resolve(RewardItem::class.java, ad, params.config.getResultCode())

        override fun createRewardListener(ad: Any): OnUserEarnedRewardListener? =
            ReflectionUtils3.resolve(OnUserEarnedRewardListener::class.java, ad, params.config.getStatusCode())
    }
}
