/*
 * Builds and owns the feature tasks of one watched ad. The init block starts the click threshold
 * feature for every format, adds an interstitial or rewarded feature by format, then starts the
 * player, events and LTV features. stop is reached either from a feature's completion or from
 * release, and it removes, unsubscribes and releases a feature. onPaused and onClosed only signal
 * the player muter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdFeature
import com.mibefen.sdk.engine.features.ltv.LtvAdFlow

/**
 * Runs the features of one watched ad on its event bus, built from its FeaturesParams: the click
 * threshold and the time limit of full-screen ads, the player's params, and the feature data.
 * Each feature decides in create whether it applies; one that finishes, or the release of the ad,
 * unsubscribes and releases it.
 */
class AdConfigHolder(val featuresParams: FeaturesParams) {

    /**
     * Every access is synchronized on the list, because stop can be reached both from a completion
     * callback and from release.
     */
    private val features = mutableListOf<CompletableTask>()

    init {
        with(featuresParams) {
            start(ClickThresholdFeature(eventBus, coroutineScope, mediationSdk, adSdk, presentationAdFormat, displayActivityClassNameList, getForegroundClosableObject))
            when (presentationAdFormat) {
                AdFormat.INTERSTITIAL -> start(InterstitialAdapter(eventBus, coroutineScope, mediationSdk, adSdk, displayActivityClassNameList, getForegroundClosableObject))
                AdFormat.REWARDED -> start(RewardedDisplayAd(eventBus, coroutineScope, mediationSdk, adSdk, displayActivityClassNameList, adUnitId, getForegroundClosableObject))
                else -> Unit
            }
            start(PlayerAdController(coroutineScope, eventBus, playerMuter))
            start(AdEventsHandler(eventBus))
            start(LtvAdFlow(presentationAdFormat))
        }
    }

    private fun <T> start(feature: T) where T : CompletableTask, T : EventsDataProvider {
        // A null from create means the feature does not apply, so it is never kept or subscribed.
        // The completion callback routes to stop.
        feature.create { stop(feature) } ?: return
        // Must run before subscribeAll, which reads getEventsData.
        feature.fillEventsData()
        synchronized(features) { features.add(feature) }
        // With a null bus the feature is kept but never subscribed.
        featuresParams.eventBus?.subscribeAll(feature.getEventsData())
    }

    /**
     * Runs at most once per feature: a feature that finishes while it is being released finds
     * itself already removed.
     */
    private fun stop(feature: CompletableTask) {
        if (!synchronized(features) { features.remove(feature) }) return
        (feature as? EventsDataProvider)?.let { featuresParams.eventBus?.unsubscribeAll(it.getEventsData()) }
        feature.releaseResources()
    }

    /**
     * A paused ad plays nothing, so the player muter stops looking for its player.
     */
    fun onPaused() {
        featuresParams.playerMuter?.onReady()
    }

    /**
     * Runs before ON_AD_CLOSED is published, so the features still hear the close; only the
     * player muter stops here.
     */
    fun onClosed() {
        featuresParams.playerMuter?.onReady()
    }

    fun release() {
        // Stops a copy of the list, because stop removes entries from the list itself; the params
        // are released afterwards.
        synchronized(features) { features.toList() }.forEach(::stop)
        featuresParams.release()
    }
}
