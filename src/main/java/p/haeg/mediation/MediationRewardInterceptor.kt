/*
 * Base for granting a mediation network's reward when an ad is cut short; subclasses supply the
 * listener, the reward item and the way to deliver it. The constructor reads the ad from a weak
 * reference, creates both, and subscribes to force-close and blocked events when a listener
 * exists. A force close launches grantReward on the main dispatcher, which calls onRewardGranted
 * and then reset, clearing both fields, the params' references and the subscriptions. tryClose
 * then marks the interceptor closed. An ON_AD_BLOCKED event without a blocking reason also resets,
 * so no reward follows.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal abstract class MediationRewardInterceptor<L, R>(
    protected val params: MediationRewardInterceptorParams<L>
) {
    val listeners = mutableListOf<EventBusParams<*>>()
    private val closed = AtomicBoolean(false)

    @Volatile
    private var rewardListener: L? = null

    @Volatile
    var rewardItem: R? = null

    init {
        // Throws if the ad was already collected, so construction requires a live ad.
        val ad = params.weakRefOfAd.get()!!
        rewardListener = createRewardListener(ad)
        rewardItem = createRewardItem(ad)
        registerCallbacks()
    }

    //try reward callback when all conditions are met
    private fun tryPresentReward() {
        // Checked again inside the coroutine because reset can null the fields before it runs on
        // Main; a later attempt after a reset finds nulls and stops.
        if (rewardListener == null || rewardItem == null) {
            return
        }
        params.coroutineScope.launch(Dispatchers.Main) {
            val rewardListenerObj = rewardListener ?: return@launch
            val rewardItemObj = rewardItem ?: return@launch
            grantReward(rewardListenerObj, rewardItemObj)
            tryClose()
        }
    }

    private fun beforeAdForceClose(displayedAdView: Any?) {
        tryPresentReward()
    }

    //override this to serve the reward
    abstract fun onRewardGranted(rewardListener: L, rewardItem: R)

    private fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        if (!AdBlockReasonChecker.hasBlockingReason(reasons)) {
            reset()
        }
    }

    //override this to create item based on ad
    abstract fun createRewardItem(ad: Any): R

    /**
     * Synchronized so that grant calls on one instance cannot overlap.
     */
    @Synchronized
    private fun grantReward(rewardListener: L, rewardItem: R) {
        onRewardGranted(rewardListener, rewardItem)
        reset()
    }

    //override this to create reward listener based on ad
    abstract fun createRewardListener(ad: Any): L?

    /**
     * Called when the watcher starts tracking the shown ad; init has subscribed the callbacks
     * already when there is a reward listener, so this subscribes only when nothing is.
     */
    fun start() {
        if (listeners.isEmpty()) registerCallbacks()
    }

    fun isClosed(): Boolean {
        return closed.get()
    }

    private fun tryClose() {
        // Returns only when already closed with both fields cleared; otherwise it sets closed and
        // resets.
        if (closed.get() && rewardListener == null && rewardItem == null) return
        closed.set(true)
        reset()
    }

    open fun reset() {
        rewardListener = null
        rewardItem = null
        params.clearReferences()
        params.eventBus.unsubscribeAll(listeners)
    }

    private fun registerCallbacks() {
        // With no listener nothing is subscribed and listeners stays empty, which is the case
        // start checks.
        if (rewardListener != null) {
            listeners.add(
                EventBusParams(
                    event = AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT,
                    callback = ::beforeAdForceClose
                )
            )
            listeners.add(
                EventBusParams(
                    event = AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD,
                    callback = ::beforeAdForceClose
                )
            )
            listeners.add(
                EventBusParams(
                    event = AdEvent.ON_AD_BLOCKED,
                    callback = ::onAdBlocked
                )
            )
            params.eventBus.subscribeAll(listeners)
        }
    }

}
