/*
 * Interstitial display monitor that returns the task from the base `create` only when a positive
 * publisher timeout is configured for its ad network, and returns null otherwise.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

class InterstitialAdapter(
    eventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    getForegroundClosableObject: (() -> Any?)?
) : AdDisplayMonitor(
    eventBus,
    coroutineScope,
    mediation,
    adNetwork,
    AdFormat.INTERSTITIAL,
    classNameList,
    getForegroundClosableObject
) {

    override fun create(onDoneCallback: () -> Unit): CompletableTask? {
        val immediateTask = super.create(onDoneCallback)
        if (immediateTask != null) {
            val adNetworkToTimeoutMap = AdQualitySdkManager.interstitialCache.getInterstitialTimeouts()
            // A missing timeout map or a missing network entry gives 0, which falls through to the
            // null return.
            val publisherTimeoutSanitised = (adNetworkToTimeoutMap?.get(adNetwork) ?: 0).toLong()

            var limitationExtension = 0L
            // When interstitials are disabled in the A/B config, the timeout is raised to at least
            // `fcCacheMinutes`: a configured 3 with `fcCacheMinutes` 10 gives 10.
            if (!AdSdkManager.abTestConfig.isAdFormatEnabled(AdFormat.INTERSTITIAL)) {
                limitationExtension = trackingState.fcCacheMinutes
            }
            if (publisherTimeoutSanitised > 0) {
                publisherTimeout = maxOf(publisherTimeoutSanitised, limitationExtension)
                if (publisherTimeout > 0) {
                    return immediateTask
                }
            }
        }

        return null
    }

}
