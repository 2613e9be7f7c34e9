/*
 * Builds per-ad-SDK timeout maps for interstitial and rewarded ads from four sources: the
 * block-list SDK JSON, the A/B test format config, the integration dashboard's time limits and the
 * developer configuration. Each flow-rules method turns its source into timeout-to-SDK-list
 * groups, expands them against the format's default SDKs with mergeTimeouts, and returns null
 * instead of an empty map. The query methods read the resolved maps through
 * getInterstitialTimeouts and getRewardedTimeouts from the base provider.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.TimeLimitConfig
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

internal class TimeLimitsManager() : BaseTimeoutProvider<Int>() {

    /**
     * Set to true only when the publisher flow produces a non-empty map; reset swaps in a new
     * false flag rather than clearing the existing one.
     */
    private var hasLoadedTimeouts = AtomicBoolean(false)

    private fun parseTimeLimitConfig(
        adFormat: AdFormat,
        timeLimitsConfig: String,
        sdkConfig: JSONObject?
    ): TimeLimitConfig? {
        // Null when the section is missing or its "e" flag is false or absent; an enabled section
        // without a "tl" array yields a config with no limits appended.
        val timeLimit = sdkConfig?.optJSONObject(timeLimitsConfig) ?: return null
        val enabled = timeLimit.optBoolean("e")
        if (!enabled) return null

        val finalConfig = TimeLimitConfig(adFormat)
        val limits = timeLimit.optJSONArray("tl") ?: return finalConfig

        for (i in 0 until limits.length()) {
            val obj = limits.optJSONObject(i) ?: continue

            // Each limit takes "t" (0 when missing) and the ids in "n"; entries optInt cannot read
            // become -1 and are dropped, so [1, "x", 3] gives [1, 3].
            val t = obj.optInt("t", 0)
            val n = obj.optJSONArray("n")?.let { array ->
                IntArray(array.length()) { idx -> array.optInt(idx, -1) }.filter { it != -1 }.toIntArray()
            } ?: intArrayOf()

            val enums = AdSdk.valueFrom(n)
            finalConfig.appendConfig(t, enums)
        }

        return finalConfig
    }

    /**
     * Reads the block-list SDK JSON; a non-empty result also marks timeouts as loaded.
     */
    override fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        val sdkConfig = AdSdkManager.blockListConfig.sdkConfig

        val finalTimeouts = buildTimeouts(adFormat, sdkConfig)

        if (finalTimeouts.isNotEmpty()) {
            hasLoadedTimeouts.set(true)
            return finalTimeouts
        }
        
        return null
    }

    private fun buildTimeouts(
        adFormat: AdFormat,
        sdkConfig: JSONObject?,
    ): Map<AdSdk, Int> {
        val configKey = when (adFormat) {
            AdFormat.INTERSTITIAL -> "tli"
            AdFormat.REWARDED -> "tlr"
            else -> ""
        }
        val timeoutsConfig =
            parseTimeLimitConfig(
                adFormat = adFormat,
                timeLimitsConfig = configKey,
                sdkConfig = sdkConfig
            )
        // A null config gives null groups, so mergeTimeouts returns an empty map and the calling
        // flow returns null.
        val timeouts = timeoutsConfig?.getTimeLimitInSeconds()
        val defaultAdSdkList = getDefaultAdSdks(adFormat)

        return mergeTimeouts(timeouts, defaultAdSdkList)
    }

    /**
     * Applies catch-all groups (empty SDK list) to every default SDK first, then explicit groups,
     * so an explicit assignment overrides the catch-all: {5: [], 10: [X]} with defaults [X, Y]
     * gives X=10, Y=5. Within one pass, an SDK in several groups keeps the value of the group
     * iterated last.
     */
    private fun mergeTimeouts(
        timeouts: Map<Int, List<AdSdk>>?,
        defaultAdSdkList: List<AdSdk>
    ): Map<AdSdk, Int> {
        val timeoutsMap = mutableMapOf<AdSdk, Int>()
        // timeouts with an empty SDK list apply to the default SDK list
        timeouts?.filter { it.value.isEmpty() }?.forEach { (timeout, adSdks) ->
            defaultAdSdkList.forEach { sdk -> timeoutsMap[sdk] = timeout }
        }
        //add everything that is not empty
        timeouts?.filter { it.value.isNotEmpty() }?.forEach { (timeout, adSdks) ->
            adSdks.forEach { sdk -> timeoutsMap[sdk] = timeout }
        }
        
        return timeoutsMap
    }

    override fun reset() {
        hasLoadedTimeouts = AtomicBoolean(false)
    }

    /**
     * Returns null when the format is disabled in AdQualitySdkManager, has no time-limit entry, or
     * merging yields nothing.
     */
    override fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        if (!AdQualitySdkManager.isAdFormatEnabled(adFormat)) return null

        if (AdQualitySdkManager.timeLimits.isNullOrEmpty())
            return null

        if (AdQualitySdkManager.timeLimits?.containsKey(adFormat) != true)
            return null

        val timeouts = AdQualitySdkManager.timeLimits?.get(adFormat)?.timeLimitInSeconds

        val defaultAdSdkList = getDefaultAdSdks(adFormat)

        val timeoutsMap = mergeTimeouts(timeouts, defaultAdSdkList)

        if (timeoutsMap.isNotEmpty()) return timeoutsMap
        
        return null
    }

    /**
     * Parses the A/B test config the same way as the publisher flow, but a non-empty result raises
     * the format's fallback flag instead of hasLoadedTimeouts.
     */
    override fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        val sdkConfig = AdSdkManager.abTestConfig.getFormatConfig()

        val finalTimeouts = buildTimeouts(adFormat, sdkConfig)

        if (finalTimeouts.isNotEmpty()) {
            when (adFormat) {
                AdFormat.INTERSTITIAL -> getInterstitialFallbackFlag().set(true)
                AdFormat.REWARDED -> getRewardedFallbackFlag().set(true)
                else -> {}
            }
            return finalTimeouts
        }

        return null
    }

    /**
     * A network counts as supported unless it is listed in compatibleSdks for interstitials or in
     * restrictedSdks for rewarded ads; every other format is unsupported.
     */
    override fun isNetworkSupported(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        // Check if the ad network is enabled for the specific ad format
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> !AdSdkManager.blockListConfig.compatibleSdks.contains(adNetwork)
            AdFormat.REWARDED -> !AdSdkManager.blockListConfig.restrictedSdks.contains(adNetwork)
            else -> false
        }
    }

    /**
     * Null when the developer configuration, its entry for this format or the merged map is
     * missing or empty.
     */
    override fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        if (!AdQualitySdkManager.configuration?.timeLimits.isNullOrEmpty() &&
            AdQualitySdkManager.configuration?.timeLimits?.containsKey(adFormat) == true
        ) {
            val timeouts = AdQualitySdkManager.configuration?.timeLimits?.get(adFormat)?.timeLimitInSeconds
            val defaultSdkList = getDefaultAdSdks(adFormat)
            val timeoutsMap = mergeTimeouts(timeouts, defaultSdkList)
            if (timeoutsMap.isNotEmpty()) return timeoutsMap
        }
        
        return null
    }

    /**
     * Check if a specific ad network has a timeout configured for the given ad format
     */
    override fun hasTimeout(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        // A missing timeout is treated as 0 and only a strictly positive value counts, so an SDK
        // mapped to 0 has no timeout.
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> (getInterstitialTimeouts()?.get(adNetwork)
                ?: 0) > 0

            AdFormat.REWARDED -> (getRewardedTimeouts()?.get(adNetwork)
                ?: 0) > 0

            else -> false
        }
    }

    /**
     * Check if a specific ad format is allowed
     */
    override fun canUseFormat(adFormat: AdFormat): Boolean {
        // Returns false only when a configuration exists, initialization has finished and the
        // format appears in its adFormats; without a configuration or while initializing, every
        // format is allowed.
        if (AdQualitySdkManager.configuration != null
            && !AdQualitySdkManager.isInitializing.get()
            && AdUtils.arrayContains(AdQualitySdkManager.configuration?.adFormats, adFormat)
        )
            return false
        return true
    }

    /**
     * Check if a specific ad format is enabled
     */
    override fun isFormatEnabled(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> AdSdkManager.blockListConfig.isFeatureCompatibilityEnabled
            AdFormat.REWARDED -> AdSdkManager.blockListConfig.isRestrictedFeaturesEnabled
            else -> false
        }
    }

    /**
     * Check if interstitial timeouts are configured
     */
    fun hasInterstitialTimeouts(): Boolean {
        return !getInterstitialTimeouts().isNullOrEmpty()
    }

    /**
     * Check if rewarded timeouts are configured
     */
    fun hasRewardedTimeouts(): Boolean {
        return !getRewardedTimeouts().isNullOrEmpty()
    }

    /**
     * Get a readable string representation of the timeouts configuration
     */
    override fun toString(): String {
        val interstitialStr =
            getInterstitialTimeouts()?.entries?.joinToString(", ") { (key, value) ->
                "${key.name}=$value"
            } ?: "None"
        val rewardedStr = getRewardedTimeouts()?.entries?.joinToString(", ") { (key, value) ->
            "${key.name}=$value"
        } ?: "None"

        return """
            Interstitial Timeouts: $interstitialStr
            Rewarded Timeouts: $rewardedStr
        """.trimIndent()
    }

    fun hasMultipleInterstitialLimits(): Boolean {
        val timeouts = getInterstitialTimeouts()

        // Counts distinct timeout values, not SDKs: {A=5, B=5} gives false, {A=5, B=10} gives
        // true, and a null map counts as 0.
        val uniqueValues = timeouts?.values?.distinct()?.size ?: 0
        val hasMoreThanOneValue = uniqueValues > 1

        return hasMoreThanOneValue
    }

    fun hasMultipleRewardedLimits(): Boolean {
        val timeouts = getRewardedTimeouts()

        val uniqueValues = timeouts?.values?.distinct()?.size ?: 0
        val hasMoreThanOneValue = uniqueValues > 1

        return hasMoreThanOneValue
    }

}
