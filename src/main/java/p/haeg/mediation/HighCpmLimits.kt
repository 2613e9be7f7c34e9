/*
 * Builds per-ad-network high-CPM limits for the interstitial and rewarded formats from JSON
 * settings. reset() parses three things into the fields: the feature flag, the publisher config
 * and an optional fallback config from the A/B test settings. The publisher and fallback rule
 * methods then take the item for a format from one of those configs and pass it through
 * nonEmptyLimits and buildLimits. buildLimits yields nothing unless the feature flag enables the
 * format. hasTimeout later treats only positive limit values as active. Other formats give false
 * or null throughout.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmFeatureFlag
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmItem
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmLimit
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmSdkConfig

internal class HighCpmLimits : BaseTimeoutProvider<HighCpmLimit>() {
    /**
     * Null until reset finds an "ff" object, and while null every format counts as disabled.
     */
    var featureFlag: HighCpmFeatureFlag? = null
    var sdkConfig: HighCpmSdkConfig? = null
    /**
     * Parsed from the "b" then "f" objects of the A/B test JSON. Like featureFlag, it keeps its
     * earlier value when reset finds no such object.
     */
    var fallbackSdkConfig: HighCpmSdkConfig? = null

    override fun reset() {
        val ahData = AdSdkManager.blockListConfig
        ahData.sdkSettings.optJSONObject("ff")?.let { ffJson ->
            featureFlag = gson().fromJson(
                ffJson.toString(),
                HighCpmFeatureFlag::class.java
            )
        }

        // Unlike the other two fields, this one is reassigned on every reset.
        sdkConfig = gson().fromJson(
            ahData.sdkConfig.toString(),
            HighCpmSdkConfig::class.java
        )

        AdSdkManager.abTestConfig.getJsonConfig().optJSONObject("b")
            ?.optJSONObject("f")
            ?.let { fallbackJson ->
                fallbackSdkConfig = gson().fromJson(
                    fallbackJson.toString(),
                    HighCpmSdkConfig::class.java
                )
            }
    }

    override fun isFormatEnabled(adFormat: AdFormat): Boolean {
        val flag = featureFlag ?: return false
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                // A missing per-format entry or a null enabled value both count as disabled.
                flag.highCpmInterstitial?.enabled ?: false
            }

            AdFormat.REWARDED -> {
                flag.highCpmRewarded?.enabled ?: false
            }

            else -> {
                false
            }
        }
    }

    override fun canUseFormat(adFormat: AdFormat): Boolean {
        // The format is ignored. The result is true only while there is no configuration yet or
        // initialization is still in progress.
        return AdQualitySdkManager.configuration == null || AdQualitySdkManager.isInitializing.get()
    }

    // Limits from the fallback config; marks the per-format flag when any limit applies.
    override fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmLimit>? {
        val cfg = fallbackSdkConfig ?: return null

        return when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                // The also block runs only when nonEmptyLimits returns a map, so an empty result
                // leaves the fallback flag untouched.
                nonEmptyLimits(
                    adFormat = adFormat,
                    input = cfg.highCpmInterstitial
                )?.also { getInterstitialFallbackFlag().set(true) }
            }

            AdFormat.REWARDED -> {
                nonEmptyLimits(
                    adFormat = adFormat,
                    input = cfg.highCpmRewarded
                )?.also { getRewardedFallbackFlag().set(true) }
            }

            else -> {
                null
            }
        }
    }

    override fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmLimit>? {
        // Publisher rules set no flag, unlike the fallback rules.
        val cfg = sdkConfig ?: return null

        return when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                nonEmptyLimits(
                    adFormat = adFormat,
                    input = cfg.highCpmInterstitial
                )
            }

            AdFormat.REWARDED -> {
                nonEmptyLimits(
                    adFormat = adFormat,
                    input = cfg.highCpmRewarded
                )
            }

            else -> {
                null
            }
        }
    }

    /**
     * This flow and the developer flow supply no limits for any format.
     */
    override fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmLimit>? {
        return null
    }

    override fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmLimit>? {
        return null
    }

    override fun hasTimeout(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                // A zero limit, such as the one buildLimits gives to unlisted SDKs, counts as no
                // timeout. A missing map or SDK entry also gives false.
                getInterstitialTimeouts()?.get(adNetwork)?.value?.let { it > 0 } == true
            }

            AdFormat.REWARDED -> {
                getRewardedTimeouts()?.get(adNetwork)?.value?.let { it > 0 } == true
            }

            else -> {
                false
            }
        }
    }

    fun nonEmptyLimits(
        adFormat: AdFormat,
        input: HighCpmItem?
    ): Map<AdSdk, HighCpmLimit>? {
        val map = buildLimits(adFormat, input)
        // Turns an empty map into null, so callers see "no rules" rather than an empty rule set.
        return map.takeIf { it.isNotEmpty() }
    }

    fun buildLimits(
        adFormat: AdFormat,
        input: HighCpmItem?
    ): Map<AdSdk, HighCpmLimit> {
        val result = mutableMapOf<AdSdk, HighCpmLimit>()

        // The feature flag is checked first: a disabled format gives an empty map even when its
        // item is enabled.
        if (!isFormatEnabled(adFormat)) {
            return result
        }

        // Only an explicit false disables the item, so a null enabled value still lets the limits
        // through.
        if (input == null || input.enabled == false) {
            return result
        }

        val defaultSdks = getDefaultAdSdks(adFormat)
        val networks = input.networks

        // With no network list, every default SDK gets the configured limit. For example, a limit
        // of 5.0 with a null currency gives each default SDK a value of 5.0 in USD.
        if (networks.isNullOrEmpty()) {
            defaultSdks.forEach { sdk ->
                result[sdk] = HighCpmLimit(
                    value = input.highCpmLimit,
                    currency = input.currency ?: "USD"
                )
            }
            return result
        }

        // Only the listed networks get the configured limit; the other SDKs get zero.
        defaultSdks.forEach { sdk ->
            result[sdk] = HighCpmLimit(
                value = 0.0,
                currency = input.currency ?: "USD"
            )
        }

        // Listed IDs overwrite the zero entries. An ID that maps to an SDK outside the defaults
        // adds a new entry, IDs that resolve to NONE are skipped, and duplicate IDs just write the
        // same value again.
        networks.forEach { networkId ->
            val sdk = AdSdk.valueFrom(networkId)
            if (sdk != AdSdk.NONE) {
                result[sdk] = HighCpmLimit(
                    value = input.highCpmLimit,
                    currency = input.currency ?: "USD"
                )
            }
        }

        return result
    }

    /**
     * Every network is reported as supported for every format.
     */
    override fun isNetworkSupported(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return true
    }
}
