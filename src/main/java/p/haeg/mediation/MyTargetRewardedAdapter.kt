package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

/**
 * Finds the myTarget rewarded ad object behind GAM, AdMob or MAX wrappers.
 */
internal class MyTargetRewardedAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdViewImpl(): Nothing? = null

    override fun createAdapterImpl(): MyTargetRewardedHandler = MyTargetRewardedHandler(
        adNetworkParams,
    )

    override fun retrieveAdImpl(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.GAM, AdSdk.ADMOB, AdSdk.MAX -> loadMyTargetRewarded()
        else -> adNetworkParams.loadedAd
    }

    /**
     * Returns null when the myTarget SDK is absent, so callers must handle a missing ad.
     */
    fun loadMyTargetRewarded(): Any? {
        return if (isClassAvailable("com.my.target.common.BaseAd")) {
            ReflectionUtils3.resolve(
                ReflectionId.MYTARGET_REWARDED_OBJECT,
                BaseAd::class.java,
                adNetworkParams.loadedAd,
                (AdConfigManager.getDefaultInstance()
                    .getAdapter(AdSdk.MYTARGET, AdFormat.REWARDED) as MyTargetRewardedConfig)
                    .adObjectConfig.md,
            )
        } else null
    }
}
