/*
 * Holds process-wide state in concurrent maps: the SDK init state, integration statuses per ad
 * format, and the ad unit ids seen for each format.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap

internal object AdFormatRegistry {
    var sdkMode: InitState = InitState.NotInitialized

    val interstitialInstances = ConcurrentHashMap<AdFormat, IntegrationStatus>()
    val rewardedInstances = ConcurrentHashMap<AdFormat, IntegrationStatus>()
    val bannerInstances = ConcurrentHashMap<AdFormat, IntegrationStatus>()
    val adUnitIds = ConcurrentHashMap<AdFormat, Set<String>>()

    fun addAdUnitId(adFormat: AdFormat, adUnitId: String?) {
        adUnitId ?: return
        // Stores a new set built by union, so a repeated id is kept once and a null id is ignored.
        adUnitIds[adFormat] = adUnitIds[adFormat].orEmpty() + listOf(adUnitId)
    }
}
