/*
 * Forms the common base for ad wrappers by turning network callbacks (load, show, click, close,
 * pause) into events on the params' event bus, tracking which activity displays the ad, and
 * tearing everything down on release. Construction configures the display tracker at once, so
 * onAdActivityDisplayed can fire before any show callback. Showing the ad subscribes the two
 * force-close handlers. Release unsubscribes them, releases the params, cancels pending close
 * tracking and drops features, so the wrapper is not meant to be reused afterwards.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.engine.adformat.AdFormat

abstract class BaseAdWrapper(
    val adNetworkParams: AdNetworkParams,
    features: AdConfigHolder?,
) : AdNetworkHandler {
    /**
     * The setter is private so that release can set this to null; after that, every feature hook
     * is skipped through the safe calls.
     */
    var features: AdConfigHolder? = features
        private set
    private val displayHandler = ActivityDisplayTracker()
    val closeTracker = WebViewExtractor()
    val activityClassNames: List<String>?
        get() = features?.featuresParams?.displayActivityClassNameList
    override fun getNetworkParams(): AdNetworkParams = adNetworkParams

    val eventDispatcher = adNetworkParams.eventBus
    val closedFlag = java.util.concurrent.atomic.AtomicBoolean(false)

    /**
     * This runs while the base class is being constructed, before subclass property initializers,
     * so an override of registerDisplayHandler must not depend on subclass fields.
     */
    init {
        registerDisplayHandler(
            adFormat = adNetworkParams.mediatorExtraData.adFormat,
            displayActivityClassNameList = features?.featuresParams?.displayActivityClassNameList,
            onAdActivityDisplayed = ::onAdActivityDisplayed
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The consumed-click check uses the mediator's ad object, not the network view, and runs
        // before the loaded event is published.
        trackUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventDispatcher.publish(AdEvent.ON_AD_LOADED, adNetworkView)
    }

    override fun onAdShown(adNetworkView: Any?) { onAdDisplayed(adNetworkView) }
    override fun onAdClicked() {
        AdSdkResolver.onAdClicked(adNetworkParams.mediatorExtraData.adObject)
        eventDispatcher.publish(AdEvent.ON_AD_CLICKED, true)
    }

    override fun onAdClosed() {
        features?.let { it.onClosed() }
        eventDispatcher.publish(AdEvent.ON_AD_CLOSED, null)
    }

    override fun onAdPaused() {
        features?.onPaused()
    }

    override fun release() {
        clearDisplayHandler()
        // Unsubscribing by bound function reference matches the references subscribed in
        // registerCloseListeners, because references to the same function on the same receiver
        // compare equal.
        eventDispatcher.unsubscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceCloseTimeLimit)
        eventDispatcher.unsubscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceCloseClickThreshold)
        adNetworkParams.release()
        closeTracker.cancelPending()
        features?.release()
        features = null
    }

    protected open fun onAdCreated() {

    }

    protected open fun onReleased() {

    }

    protected open fun registerDisplayHandler(
        adFormat: AdFormat,
        displayActivityClassNameList: List<String>?,
        onAdActivityDisplayed: (Activity) -> Unit,
    ) {
        // The tracker callback may pass a null activity; only a non-null activity reaches
        // onAdActivityDisplayed.
        displayHandler.configure(adFormat, displayActivityClassNameList) { activity -> activity?.let(onAdActivityDisplayed) }
    }

    protected open fun isDisplayActivity(activityClassNameList: List<String>): Boolean {
        return displayHandler.hasDisplayActivity(activityClassNameList)
    }

    /**
     * The event bus calls this before a time-limit force close; it detaches the activity listener
     * from these params.
     */
    private fun beforeAdForceCloseTimeLimit(activity: Activity) {
        adNetworkParams.eventsBridge?.activityListener?.detach(adNetworkParams)
    }

    /**
     * The event bus calls this before a click-threshold force close; it attaches the activity
     * listener to these params instead.
     */
    private fun beforeAdForceCloseClickThreshold(activity: Activity) {
        adNetworkParams.eventsBridge?.activityListener?.attach(adNetworkParams)
    }

    /**
     * Publishes APP_ON_USER_CONSUMED to the global click threshold manager only when the resolver
     * reports the object as a consumed click; otherwise nothing happens.
     */
    protected fun trackUserConsumed(adView: Any?) {
        if (AdSdkResolver.isConsumedClick(adView)) {
            AdQualitySdkManager.clickThresholdManager.publish(AdEvent.APP_ON_USER_CONSUMED, adView)
        }
    }

    protected open fun clearDisplayHandler() {
        displayHandler.release()
    }

    protected open fun trackAdView(adNetworkView: Any?) {
        displayHandler.onAdViewShown(adNetworkView)
    }

    protected open fun onAdActivityDisplayed(activity: Activity) {
        eventDispatcher.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    /**
     * Steps run in this order: consumed-click check, displayed event, view tracking, then
     * close-listener subscription. The force-close handlers are therefore active only from the
     * first display until release.
     */
    protected fun onAdDisplayed(adNetworkView: Any?) {
        trackUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventDispatcher.publish(AdEvent.ON_AD_DISPLAYED, adNetworkView)
        trackAdView(adNetworkView)
        registerCloseListeners()
    }

    protected fun registerCloseListeners() {
        adNetworkParams.eventBus.subscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceCloseTimeLimit)
        adNetworkParams.eventBus.subscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceCloseClickThreshold)
    }
}
