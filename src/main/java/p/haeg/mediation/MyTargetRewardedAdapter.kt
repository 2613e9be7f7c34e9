/*
 * For rewarded ads mediated by GAM, ADMOB or MAX, resolves a myTarget BaseAd from the loaded ad;
 * other mediators get the loaded ad unchanged. Handlers are MyTargetRewardedAdapter2 instances
 * that receive the same params.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

internal class MyTargetRewardedAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createHandle(): Nothing? = null

    override fun createAdapter(): AdNetworkHandler = MyTargetRewardedAdapter2(
        adNetworkParams,
    )

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.GAM, AdSdk.ADMOB, AdSdk.MAX -> loadMyTargetRewarded()
        else -> adNetworkParams.loadedAd
    }

    fun loadMyTargetRewarded(): Any? {
        return if (AdUtils.isClassAvailable("com.my.target.common.BaseAd")) {
            // When no RewardedConfig is stored, the early return makes the whole method return
            // null rather than resolve with a default value.
            ReflectionUtils3.resolve(
                ReflectionId.MYTARGET_REWARDED_OBJECT,
                BaseAd::class.java,
                adNetworkParams.loadedAd,
                (AdConfigManager.getDefaultInstance()
                    .getAdapter(AdSdk.MYTARGET, AdFormat.REWARDED) as? RewardedConfig ?: return null)
                    .obj.md,
            )
        } else null
    }
}
