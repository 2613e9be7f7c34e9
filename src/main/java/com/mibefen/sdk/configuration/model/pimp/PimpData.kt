/*
 * Gathers the SDK's current ad-quality state into one diagnostic JSON object. collect() reads live
 * values from AdapterVersionRegistry, AdQualitySdkManager, AdSdkManager and SdkSession, and builds
 * three parts: per-adapter network entries, eight feature flags and nested metadata. It wraps them
 * in a PimpData, serializes that with Gson and reparses the text into a JSONObject. Nothing is
 * cached, so each call reflects whatever those shared singletons hold at that moment, and a null
 * configuration falls back to false or "none" rather than failing.
 */
package com.mibefen.sdk.configuration.model.pimp

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.unity.mediation.AHUnityMediators
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import p.haeg.mediation.AdQualitySdkManager
import p.haeg.mediation.AdSdkManager
import p.haeg.mediation.AdUtils
import p.haeg.mediation.AdapterVersionRegistry
import p.haeg.mediation.SdkSession

/**
 * Gson writes keys from these property names, so renaming adNetworks, meta or features renames the
 * keys in the output JSON.
 */
internal data class PimpData(
    val adNetworks: List<AdNetwork>,
    val meta: Meta,
    val features: List<FeatureFlag>
) {

    companion object {

        /** Builds a JSON snapshot of the adapters, feature flags and SDK metadata. */
        @Throws(JSONException::class)
        fun collect(): JSONObject {
            // version becomes "" when the adapter reports none, and support is true only for
            // status exactly COMPLETE.
            val networks = mutableListOf<AdNetwork>()
            // Adds one entry per registered adapter. A missing default or override makes tli,
            // tlr, hcpmi and hcpmr fall back to 0 or 0.0, while ct_i and
            // ct_r stay null.
            AdapterVersionRegistry.adapters.forEach { (sdk, info) ->
                networks.add(
                    AdNetwork(
                        id = info.adSdk.id,
                        name = info.adSdk.lowerCaseName,
                        support = info.getStatus() == AdapterStatus.COMPLETE,
                        version = info.getVersion() ?: "",
                        tli = AdQualitySdkManager.interstitialCache.getInterstitialTimeouts()?.get(sdk) ?: 0,
                        tlr = AdQualitySdkManager.interstitialCache.getRewardedTimeouts()?.get(sdk)
                            ?: 0,
                        ct_i = AdQualitySdkManager.clickThreshold.getInterstitialTimeouts()?.get(sdk),
                        ct_r = AdQualitySdkManager.clickThreshold.getRewardedTimeouts()?.get(sdk),
                        hcpmi = AdQualitySdkManager.pixelCache.getInterstitialTimeouts()?.get(sdk)
                            ?.let { (it.value).toDouble() } ?: 0.0,
                        hcpmr = AdQualitySdkManager.pixelCache.getRewardedTimeouts()?.get(sdk)
                            ?.let { (it.value).toDouble() } ?: 0.0
                    )
                )
            }

            // Flags are added in a fixed order. Each pairs a manual state, from publisher
            // configuration or the presence of per-network values, with the owning component's own
            // isFormatEnabled or block-list check.
            val features = mutableListOf<FeatureFlag>()
            // The manual state is whether REWARDED appears in the configured limited-format list.
            // With no configuration, arrayContains receives null instead of an array.
            features.add(
                FeatureFlag(
                    "tlr",
                    isEnabledManually = AdUtils.arrayContains(
                        AdQualitySdkManager.configuration?.getLimitedAdFormats(),
                        AdFormat.REWARDED
                    ),
                    isEnabledAutomatically = AdQualitySdkManager.interstitialCache.isFormatEnabled(
                        AdFormat.REWARDED
                    )
                )
            )
            // Same as tlr, but checks INTERSTITIAL against the limited-format list and the
            // interstitial cache.
            features.add(
                FeatureFlag(
                    "tli",
                    isEnabledManually = AdUtils.arrayContains(
                        AdQualitySdkManager.configuration?.getLimitedAdFormats(),
                        AdFormat.INTERSTITIAL
                    ),
                    isEnabledAutomatically = AdQualitySdkManager.interstitialCache.isFormatEnabled(
                        AdFormat.INTERSTITIAL
                    )
                )
            )
            // With configuration null, manual APS is false. The automatic value comes from the
            // block-list config.
            features.add(
                FeatureFlag(
                    "aps",
                    isEnabledManually = AdQualitySdkManager.configuration?.isApsEnabled() ?: false,
                    isEnabledAutomatically = AdSdkManager.blockListConfig.isApsEnabled
                )
            )
            // The manual state is hard-wired to true, so only the block-list value varies.
            features.add(
                FeatureFlag(
                    "ltv",
                    isEnabledManually = true,
                    isEnabledAutomatically = AdSdkManager.blockListConfig.isLtvEnabled
                )
            )
            // Manual is true only when the interstitial click-threshold map exists and holds at
            // least one entry. A null map and an empty map both give false.
            features.add(
                FeatureFlag(
                    "ct_i",
                    isEnabledManually = AdQualitySdkManager.clickThreshold.getInterstitialTimeouts()?.isNotEmpty()
                        ?: false,
                    isEnabledAutomatically = AdQualitySdkManager.clickThreshold.isFormatEnabled(
                        AdFormat.INTERSTITIAL
                    )
                )
            )
            features.add(
                FeatureFlag(
                    "ct_r",
                    isEnabledManually = AdQualitySdkManager.clickThreshold.getRewardedTimeouts()?.isNotEmpty()
                        ?: false,
                    isEnabledAutomatically = AdQualitySdkManager.clickThreshold.isFormatEnabled(
                        AdFormat.REWARDED
                    )
                )
            )
            // The pixel-cache flags follow the click-threshold pattern: a non-empty per-network
            // map counts as manually enabled.
            features.add(
                FeatureFlag(
                    "hcpmi",
                    isEnabledManually = AdQualitySdkManager.pixelCache.getInterstitialTimeouts()?.isNotEmpty()
                        ?: false,
                    isEnabledAutomatically = AdQualitySdkManager.pixelCache.isFormatEnabled(
                        AdFormat.INTERSTITIAL
                    )
                )
            )
            features.add(
                FeatureFlag(
                    "hcpmr",
                    isEnabledManually = AdQualitySdkManager.pixelCache.getRewardedTimeouts()?.isNotEmpty()
                        ?: false,
                    isEnabledAutomatically = AdQualitySdkManager.pixelCache.isFormatEnabled(AdFormat.REWARDED)
                )
            )

            // A missing "config_ts" gives 0, as ConfigLoader reads it.
            val meta = Meta(
                schema = Schema(version = "1.2.0"),
                sdk = Sdk(
                    config = Config(
                        isExp = AdSdkManager.sdkConfig.isLoaded(),
                        version = AdSdkManager.getString("config_js", ""),
                        ts = AdSdkManager.getLong("config_ts", 0L)
                    ),
                    debugInfo = DebugInfo(
                        isMasterEnabled = AdQualitySdkManager.isMasterEnabled(),
                        isDebugEnabled = AdQualitySdkManager.configuration?.getDebugConfig()?.isDebug ?: false,
                        isBlockingDomainsEnabled = "${AdQualitySdkManager.configuration?.getDebugConfig()?.blockDomains?.joinToString(
                            ","
                        ) ?: "none"}",
                        isDebugModeEnabled = AdQualitySdkManager.isDebugMode()
                    ),
                    ahPluginVersion = if (AdUtils.isClassAvailable("com.mibefen.unity.mediation.AHUnityMediators")) {
                        // getUnityVersion is called only after the class-name check succeeds. An
                        // absent class and a null version both report "none".
                        AHUnityMediators.getUnityVersion() ?: "none"
                    } else {
                        "none"
                    },
                    coreVersion = "2.30.0",
                    blockListEnabled = !AdQualitySdkManager.isBlacklistDisabled()
                ),
                publisher = Publisher(
                    bundleId = SdkSession.packageName ?: "",
                    pVer = SdkSession.appVersionName ?: ""
                ),
                bl = Bl(
                    cached = AdSdkManager.blockListConfig.isLoaded(),
                    at = AdSdkManager.blockListConfig.getJson().optString("accountType"),
                    bVer = AdSdkManager.blockListConfig.blObjectVersion
                )
            )
            // In meta, isBlockingDomainsEnabled holds a comma-joined list such as "x,y", or "none"
            // when the configuration, debug config or list is null. blockListEnabled is the
            // negation of isBlacklistDisabled.
            val result = PimpData(adNetworks = networks, meta = meta, features = features)

            // A fresh Gson with default settings serializes properties by reflection.
            val json = Gson().toJson(result)
            // Gson output is reparsed so callers receive a mutable JSONObject. Gson leaves out
            // null fields by default, so ct_i keys can be absent.
            return JSONObject(json)
        }
    }
}
