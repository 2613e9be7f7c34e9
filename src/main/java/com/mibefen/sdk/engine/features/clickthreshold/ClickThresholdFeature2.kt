/*
 * Parses click-threshold settings from JSON configuration into typed objects, then turns each
 * format's click groups into a map from ad SDK to a user-click count and minimum display time.
 * reset() fills featureFlag, sdkConfig and fallbackSdkConfig, and the other methods read those
 * fields. The publisher and A/B testing flow rules both call resolveThresholds, which builds the
 * map through buildThresholdMap. Only interstitial and rewarded formats produce rules; other
 * formats get null or false.
 */
package com.mibefen.sdk.engine.features.clickthreshold

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import p.haeg.mediation.AdQualitySdkManager
import p.haeg.mediation.AdSdkManager
import p.haeg.mediation.BaseTimeoutProvider

class ClickThresholdFeature2 :
    BaseTimeoutProvider<ClickThresholdData.ClickThresholdItem>() {
    @JvmField
    var featureFlag: ClickThresholdData.ClickThresholdFeatureFlag? = null
    @JvmField
    var sdkConfig: ClickThresholdData.ClickThresholdSdkConfig? = null
    @JvmField
    var fallbackSdkConfig: ClickThresholdData.ClickThresholdSdkConfig? = null

    override fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdData.ClickThresholdItem>? {
        return when(adFormat){
            AdFormat.INTERSTITIAL -> resolveThresholds(adFormat, sdkConfig?.clickThresholdInterstitial)
            AdFormat.REWARDED -> resolveThresholds(adFormat, sdkConfig?.clickThresholdRewarded)
            else -> null
        }
    }

    fun resolveThresholds(adFormat: AdFormat, input: ClickThresholdData.ClickThresholdGroups?): Map<AdSdk, ClickThresholdData.ClickThresholdItem>? {
        // An empty map becomes null, so a disabled format or a config with no groups yields no
        // rules rather than an empty map.
        return buildThresholdMap(adFormat, input).takeIf { it.isNotEmpty() }
    }

    override fun reset() {
        // featureFlag and fallbackSdkConfig are replaced only when their JSON objects exist, so
        // otherwise they keep earlier values; sdkConfig is reassigned on every call.
        AdSdkManager.blockListConfig.sdkSettings
                .optJSONObject("ff")?.let {
                    featureFlag = gson().fromJson(
                            it.toString(),
                            ClickThresholdData.ClickThresholdFeatureFlag::class.java
                    )
                }

        sdkConfig = gson().fromJson(
                AdSdkManager.blockListConfig.sdkConfig.toString(),
                ClickThresholdData.ClickThresholdSdkConfig::class.java
            )

        AdSdkManager.abTestConfig.getJsonConfig()
            .optJSONObject("b")?.optJSONObject("f")?.let {
                fallbackSdkConfig = gson().fromJson(
                    it.toString(),
                    ClickThresholdData.ClickThresholdSdkConfig::class.java
                )
            }

    }

    override fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdData.ClickThresholdItem>? {
        return null
    }

    fun buildThresholdMap(
        adFormat: AdFormat,
        input: ClickThresholdData.ClickThresholdGroups?
    ): Map<AdSdk, ClickThresholdData.ClickThresholdItem> {
        val result = mutableMapOf<AdSdk, ClickThresholdData.ClickThresholdItem>()
        // A group whose enabled is null still passes; only an explicit false stops it. When the
        // format flag is not enabled, no groups are read at all.
        if (!isFormatEnabled(adFormat) || input?.enabled == false || input?.clicksGroups.isNullOrEmpty()) return result
        // Every default SDK of the format receives the values of each group that has no networks,
        // and later groups of that kind overwrite earlier ones.
        val fallbackSdks = getDefaultAdSdks(adFormat)

        // Groups without networks apply to the default SDKs of the format
        input?.clicksGroups?.filter { it.component2().isNullOrEmpty() }?.forEach { item ->
            fallbackSdks.forEach { result[it] = ClickThresholdData.ClickThresholdItem(
                item.numberOfUserClicks?: 100,
                item.minDisplayTime?: 100
            ) }
        }

        // This loop runs second, so an explicitly listed SDK overrides its default entry. For
        // example, a network-less group with 3 clicks and a group listing "5" with 7 clicks leave
        // SDK 5 at 7. A missing click count or display time becomes 100. Each network string goes
        // through toInt, which throws on non-numeric text.
        input?.clicksGroups?.filter { !it.component2().isNullOrEmpty() }?.forEach { item ->
            item.networks?.map { AdSdk.valueFrom(it.toInt()) }?.forEach { sdk ->
                result[sdk] = ClickThresholdData.ClickThresholdItem(
                    item.numberOfUserClicks?: 100,
                    item.minDisplayTime?: 100
                )
            }
        }

        return result
    }



    override fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdData.ClickThresholdItem>? {
        return when (adFormat) {
            // The fallback flag is set only when the fallback config yields a non-empty map.
            AdFormat.INTERSTITIAL -> resolveThresholds(adFormat, fallbackSdkConfig?.clickThresholdInterstitial)?.also {
                getInterstitialFallbackFlag().set(true)
            }
            AdFormat.REWARDED -> resolveThresholds(adFormat, fallbackSdkConfig?.clickThresholdRewarded)?.also {
                getRewardedFallbackFlag().set(true)
            }
            else -> null
        }
    }

    override fun isNetworkSupported(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            // An SDK counts as supported unless its id is listed as unsupported, including when
            // the flag or list is missing.
            AdFormat.INTERSTITIAL -> featureFlag?.clickThresholdInterstitial?.unsupportedAdNetworks?.contains(adNetwork.id) != true
            AdFormat.REWARDED -> featureFlag?.clickThresholdRewarded?.unsupportedAdNetworks?.contains(adNetwork.id) != true
            else -> false
        }
    }

    override fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdData.ClickThresholdItem>? {
        return null
    }

    override fun hasTimeout(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            // A stored click count of 0, or no entry for the SDK, means no timeout.
            AdFormat.INTERSTITIAL -> (getInterstitialTimeouts()?.get(adNetwork)?.numberOfUserClicks ?: 0) > 0
            AdFormat.REWARDED -> (getRewardedTimeouts()?.get(adNetwork)?.numberOfUserClicks ?: 0) > 0
            else -> false
        }
    }

    /**
     * True when no configuration is loaded yet or initialization is still running.
     */
    override fun canUseFormat(adFormat: AdFormat): Boolean =
        AdQualitySdkManager.configuration == null || AdQualitySdkManager.isInitializing.get()

    override fun isFormatEnabled(adFormat: AdFormat): Boolean = when (adFormat) {
        // Requires an explicit true, so a missing feature flag disables the format.
        AdFormat.INTERSTITIAL -> featureFlag?.clickThresholdInterstitial?.enabled == true
        AdFormat.REWARDED -> featureFlag?.clickThresholdRewarded?.enabled == true
        else -> false
    }

    /**
     * Gives the raw feature-flag section for the format, or null for other formats.
     */
    fun getSettingInfo(adFormat: AdFormat): ClickThresholdData.ClickThresholdSettingInfo? =
        when (adFormat) {
            AdFormat.INTERSTITIAL -> featureFlag?.clickThresholdInterstitial
            AdFormat.REWARDED -> featureFlag?.clickThresholdRewarded
            else -> null
        }
}
