/*
 * Chooses which source of per-SDK flow rules applies to an ad format. A provider exposes rule maps
 * from four sources. The resolver pairs each source with a priority from FeaturePriorityInfo,
 * sorts the pairs by that value and returns the first non-null map. The dashboard source is paired
 * with Int.MIN_VALUE, so it comes before every numeric priority. A/B testing rules are consulted
 * only outside debug mode, when the SDK settings contain key "p" and at least one format is
 * enabled.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.FeaturePriorityInfo

interface FlowRulesProvider<T> {
    fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, T>?
    fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, T>?
    fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, T>?
    fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, T>?
    fun reset()
    object FlowRulesResolver {
        fun <T> getFlowRules(provider: FlowRulesProvider<T>, adFormat: AdFormat): Map<AdSdk, T>? {
            val adSdkManager = AdSdkManager
            val featurePriorityInfo = adSdkManager.blockListConfig.priorityInfo
            return resolveFlowRules(provider, featurePriorityInfo, adFormat)
        }

        fun <T> resolveFlowRules(
            provider: FlowRulesProvider<T>,
            featurePriorityInfo: FeaturePriorityInfo,
            adFormat: AdFormat,
        ): Map<AdSdk, T>? {
            // Debug mode skips the settings check and never consults A/B testing rules.
            if (AdQualitySdkManager.isDebugMode())  {
                return resolveDefaultFlowRules(provider, featurePriorityInfo, adFormat)
            }

            val holder = AdSdkManager
            return if (!holder.blockListConfig.sdkSettings.has("p")) {
                // Without key "p", the configured priorities are ignored and a default
                // FeaturePriorityInfo() is used.
                resolveDefaultFlowRules(provider, FeaturePriorityInfo(), adFormat)
            } else {
                // A format switched on in the integration dashboard is a dashboard rule.
                val hasIntegrationRules = AdQualitySdkManager.formatEnabledMap.containsValue(true)
                if (hasIntegrationRules) {
                    selectFirstRules(
                        provider, adFormat,
                        listOf(
                            Int.MIN_VALUE  to provider::integrationDashboardFlowRules,
                            featurePriorityInfo.byCode to provider::developerFlowRules,
                            featurePriorityInfo.byPui to provider::publisherFlowRules,
                            featurePriorityInfo.byABTesting to provider::abTestingFlowRules,
                        )
                    )
                } else {
                    resolveDefaultFlowRules(provider, featurePriorityInfo, adFormat)
                }
            }
        }

        fun <T> resolveDefaultFlowRules(
            provider: FlowRulesProvider<T>,
            featurePriorityInfo: FeaturePriorityInfo,
            adFormat: AdFormat,
        ): Map<AdSdk, T>? {
            return selectFirstRules(
                provider, adFormat,
                listOf(
                    Int.MIN_VALUE to provider::integrationDashboardFlowRules,
                    featurePriorityInfo.byCode to provider::developerFlowRules,
                    featurePriorityInfo.byPui to provider::publisherFlowRules,
                )
            )
        }

        fun <T> selectFirstRules(
            provider: FlowRulesProvider<T>,
            adFormat: AdFormat,
            rules: List<Pair<Int?, (AdFormat) -> Map<AdSdk, T>?>>,
        ): Map<AdSdk, T>? {
            // compareBy puts null priorities before every number, even Int.MIN_VALUE, and the sort
            // is stable, so ties keep list order. For example, if the dashboard returns null,
            // byCode is 2 and byPui is 1, the publisher rules are tried before the developer
            // rules.
            return rules
                .sortedWith(compareBy { it.first }) // lowest priority value first
                .firstNotNullOfOrNull { it.second(adFormat) }
        }
    }
}
