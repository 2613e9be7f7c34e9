/*
 * Forwards rewards to an AppLovin MAX rewarded-ad listener. The factory builds an instance only
 * when three MAX classes are present. The reward is read from the ad by reflection, in two steps
 * that each use an index from the config. The ad and the listener are both held through weak
 * references.
 */
package p.haeg.mediation

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.adapters.MediationAdapterBase

internal class MaxRewardAdapter(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>,
) : MediationRewardInterceptor<MaxRewardedAdListener, MaxReward?>(mediationRewardInterceptorParams) {

    override fun onRewardGranted(rewardListener: MaxRewardedAdListener, rewardItem: MaxReward?) {
        // Nothing is delivered if the reward is null or the ad is no longer reachable through its
        // weak reference.
        rewardItem?.let { rewardItem ->
            val ad = params.weakRefOfAd.get() as? MaxAd
            if (ad != null) {
                rewardListener?.onUserRewarded(ad, rewardItem)
            }
        }
    }

    /**
     * The inner lookup finds the `MediationAdapterBase` inside the ad using the status code. The
     * outer lookup takes that object and finds the `MaxReward` using the result code.
     */
    override fun createRewardItem(ad: Any): MaxReward? {
        // Reads the adapter from the ad, then the reward from the adapter, by field index
        val adapter = ReflectionUtils3.resolve(
            MaxReward::class.java,
            ReflectionUtils3.resolve(
                MediationAdapterBase::class.java,
                ad,
                params.config.getStatusCode()
            ),
            params.config.getResultCode()
        )
        return adapter
    }

    override fun createRewardListener(ad: Any): MaxRewardedAdListener? {
        // This returns null when no reference was supplied or the listener has been collected.
        return params.weakRefOfRewardListener?.get()
    }

    companion object Factory {
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>): MaxRewardAdapter? {
            // All three classes must be present; if any is missing, no interceptor is created.
            if (AdUtils.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener")
                && AdUtils.isClassAvailable("com.applovin.mediation.MaxReward")
                && AdUtils.isClassAvailable("com.applovin.mediation.adapters.MediationAdapterBase")
            ) {
                return MaxRewardAdapter(
                    mediationRewardInterceptorParams,
                )
            }
            return null
        }
    }
}
