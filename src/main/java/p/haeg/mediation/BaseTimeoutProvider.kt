/*
 * Subclasses answer the feature and network questions and, as a FlowRulesProvider, supply the rule
 * sources. Every public read goes through resolve, which clears the format's flag and asks
 * FlowRulesResolver again, so no result is cached between calls. The two AtomicBoolean flags are
 * the only state shared with subclasses, which set them through the protected getters.
 */
package p.haeg.mediation

import com.google.gson.Gson
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Per-network values of one full-screen feature (time limits, click thresholds, high-CPM limits)
 * for interstitial and rewarded ads. The values of a format come from the first of the four rule
 * sources that has any, in the order FlowRulesResolver picks; values taken from the A/B test make
 * the format silent.
 */
abstract class BaseTimeoutProvider<T> : FlowRulesProvider<T> {

    /**
     * Created on first use; every later gson() call returns that same instance.
     */
    private val gsonInstance by lazy { Gson() }
    private val interstitialFallbackFlag = AtomicBoolean(false)
    private val rewardedFallbackFlag = AtomicBoolean(false)

    /**
     * Whether the remote feature flag turns the feature on for the format.
     */
    abstract fun isFormatEnabled(adFormat: AdFormat): Boolean

    /**
     * Whether the feature may run for the format in the current state of the SDK.
     */
    abstract fun canUseFormat(adFormat: AdFormat): Boolean

    abstract fun isNetworkSupported(adFormat: AdFormat, adNetwork: AdSdk): Boolean

    /**
     * Whether the network has a usable value for the format.
     */
    abstract fun hasTimeout(adFormat: AdFormat, adNetwork: AdSdk): Boolean

    fun getInterstitialTimeouts(): Map<AdSdk, T>? = resolve(AdFormat.INTERSTITIAL)

    fun getRewardedTimeouts(): Map<AdSdk, T>? = resolve(AdFormat.REWARDED)

    /**
     * True when the feature applies to ads of this network in this format.
     */
    fun isEnabledFor(adFormat: AdFormat, adNetwork: AdSdk): Boolean =
        canUseFormat(adFormat) && isNetworkSupported(adFormat, adNetwork) && hasTimeout(adFormat, adNetwork)

    /**
     * This resolves the format again on every call, so it also resets the format's fallback flag.
     * The result is null when no source has rules or the network is not in the map.
     */
    fun getThreshold(adFormat: AdFormat, adNetwork: AdSdk): T? = resolve(adFormat)?.get(adNetwork)

    /**
     * True when the format's values currently come from the A/B test.
     */
    fun isSilent(adFormat: AdFormat): Boolean {
        // The returned map is dropped; the call is made only so that the flag is cleared and
        // possibly set again, which ties the answer to the current rules rather than to an earlier
        // read.
        resolve(adFormat)
        return getFallbackFlag(adFormat)?.get() == true
    }

    /**
     * The networks a rule without its own network list applies to: every SDK the feature supports
     * for the format.
     */
    protected fun getDefaultAdSdks(adFormat: AdFormat): List<AdSdk> =
        AdSdk.entries.filter { it != AdSdk.NONE && isNetworkSupported(adFormat, it) }

    protected fun gson(): Gson = gsonInstance

    /**
     * Set by the A/B test source when it gives the interstitial values.
     */
    protected fun getInterstitialFallbackFlag(): AtomicBoolean = interstitialFallbackFlag

    protected fun getRewardedFallbackFlag(): AtomicBoolean = rewardedFallbackFlag

    /**
     * Formats other than interstitial and rewarded have no flag, so isSilent is false for them and
     * resolve clears nothing.
     */
    private fun getFallbackFlag(adFormat: AdFormat): AtomicBoolean? = when (adFormat) {
        AdFormat.INTERSTITIAL -> interstitialFallbackFlag
        AdFormat.REWARDED -> rewardedFallbackFlag
        else -> null
    }

    /**
     * The flag is cleared first, so it stays set only when the A/B test source wins this time.
     */
    private fun resolve(adFormat: AdFormat): Map<AdSdk, T>? {
        getFallbackFlag(adFormat)?.set(false)
        return FlowRulesProvider.FlowRulesResolver.getFlowRules(this, adFormat)
    }
}
