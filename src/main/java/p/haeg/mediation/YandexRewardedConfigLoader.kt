/*
 * Keeps a weak reference to a RewardedAd and exposes it as the extractor's data. The ad is either
 * the loaded ad itself or found by a reflective search through it. isAdapterReady and getData both
 * depend on that ad still being alive, and clearData forgets it.
 */
package p.haeg.mediation

import com.yandex.mobile.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference

/**
 * Finds the Yandex rewarded ad inside the loaded ad, where the rewarded config's "obj" entry says
 * it sits. The rewarded adapter is ready, and watches the ad, only when it is found.
 */
internal class YandexRewardedConfigLoader(private val config: YandexRewardedConfig?) : AdDataExtractor<Any>() {

    private var rewardedRef: WeakReference<RewardedAd>? = null

    /**
     * Looks the rewarded ad up in the given ad at once; the ad itself is not kept.
     */
    fun bindView(adRef: WeakReference<Any?>) {
        // Returning early, for a missing class or a collected ad, leaves any ad found earlier in
        // place.
        if (!AdUtils.isClassAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) return
        val loadedAd = adRef.get() ?: return
        // A RewardedAd passed in is used directly. Otherwise the search runs with the config's
        // depth, which is null without a config.
        val rewardedAd = loadedAd as? RewardedAd ?: ReflectionUtils3.resolve(
            ReflectionId.YANDEX_REWARDED_OBJECT, RewardedAd::class.java, loadedAd, config?.config?.md
        )
        // A failed search stores null, so isAdapterReady turns false even after an earlier match.
        rewardedRef = rewardedAd?.let { WeakReference(it) }
    }

    fun isAdapterReady(): Boolean = rewardedRef?.get() != null

    override fun getData(): Any? = rewardedRef?.get()

    override fun getCreativeId(): String = ""

    override fun clearData() {
        rewardedRef?.clear()
        rewardedRef = null
    }
}
