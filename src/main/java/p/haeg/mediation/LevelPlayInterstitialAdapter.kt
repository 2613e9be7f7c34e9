/*
 * Bridges LevelPlay interstitial callbacks to the publisher's listener, tracking display state and
 * reacting when an ad is blocked. AdListenerDelegate is handed to the SDK as the ad object, so
 * each callback updates shared state (adShown, loader, winnerTracker) before it is forwarded. If a
 * displayed ad's network matches the tracked winner and no request exists yet, the display notice
 * waits until processWinnerAdNetwork has run in a coroutine. A blocked ad that has not been shown
 * is closed through the IronSource smash listener or, failing that, through a method called by
 * reflection on the ad info's parent.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class LevelPlayInterstitialAdapter(mediationParams: MediationParams) :
    AdHandlerBase<LevelPlayInterstitialAd>(mediationParams) {

    private var config: LevelPlayAdapterWrapper? = null
    private var winnerJob: Job? = null
    /**
     * Set only in handleAdDisplayed and cleared by release. It decides whether onAdClosed is
     * forwarded and whether handleAdBlocked tries to close the ad.
     */
    private val adShown = AtomicBoolean(false)
    private var winnerTracker: WinnerTracker? = null
    private var publisherListener: LevelPlayInterstitialAdListener? = null
    private val internalListener: LevelPlayInterstitialAdListener

    init {
        resolveConfig()
        ImpressionTracker.create(config, scope, eventDispatcher)
        LevelPlayAdHelper.loadLevelPlayAdapter(AdFormat.INTERSTITIAL)
        winnerTracker = WinnerTracker(config, scope, ::processWinnerAdNetwork)
        // The cast throws unless the publisher's listener is a LevelPlayInterstitialAdListener.
        publisherListener = mediationParams.adListener as LevelPlayInterstitialAdListener
        startLoad()
        internalListener = AdListenerDelegate()
    }

    override fun release() {
        super.release()
        adShown.set(false)
        winnerTracker?.cancelJobs()
    }

    override fun loadAd() {
    }

    override fun showAd() {
    }

    /**
     * The delegate itself serves as the ad object, so SDK callbacks reach it before they reach the
     * publisher.
     */
    override fun getAdObject(): LevelPlayInterstitialAdListener = internalListener

    override fun createAdObject(): LevelPlayInterstitialAdListener = getAdObject()

    override fun onAdBlocked(reasons: Array<AdBlockReason>) {
        handleAdBlocked(reasons)
    }

    /**
     * Besides building the wrapper, this stores the ad's unit id in adUnitId.
     */
    fun createAdWrapper(view: LevelPlayInterstitialAd, creativeId: String?, excludedData: Any?): MediatorExtraData {
        val unitId = view.adUnitId
        adUnitId = unitId
        val testInstance = MediatorExtraData(
            AdSdk.LEVELPLAY,
            view,
            AdFormat.INTERSTITIAL,
            unitId
        )
        return testInstance
    }

    fun resolveConfig() {
        // The safe cast leaves config null when the registered adapter is of another type. The
        // reflective lookups then use their fixed fallback values.
        config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.LEVELPLAY, AdFormat.INTERSTITIAL) as? LevelPlayAdapterWrapper
    }

    private suspend fun processWinnerAdNetwork(adInfo: LevelPlayAdInfo, isActive: Boolean) {
        // isActive is the launching coroutine's flag, so a job that is already cancelled does no
        // work.
        if (!isActive) return
        val network = adInfo.adNetwork
        val winnerWrapper = adRef.get()?.let {
            createAdWrapper(it, null, null).apply {
                setInstanceId(adInfo.instanceId)
                setJsonData(LevelPlayAdHelper.levelPlayInfoToJson(adInfo))
            }
        }
        loadWithRetry(
            adRef.get(),
            winnerWrapper,
            network
        )
        // Returns here when there is no request to take a handler from. Otherwise the request's
        // handler becomes loader and is told the ad loaded.
        if (handleNullRequest(request, AdFormat.INTERSTITIAL)) return
        loader = request.handler
        loader?.onAdLoaded(request.referent)
    }

    override fun destroy() {
        super.destroy()
        winnerTracker?.cancelJobs()
        winnerTracker = null
        // winnerJob is kept so it can be cancelled here along with the tracker's jobs.
        winnerJob?.cancel()
        winnerJob = null
    }

    // Closes the ad through the IronSource smash listener found by reflection, if that SDK class is present.
    fun tryCloseSmashAd(): Boolean {
        if (!AdUtils.isClassAvailable("com.ironsource.mediationsdk.sdk.InterstitialSmashListener")) return false
        val listener = ReflectionUtils3.resolve(
            ReflectionId.LEVELPLAY_INTERSTITIAL_SMASH_LISTENER_CLASS_NAME,
            InterstitialSmashListener::class.java,
            adRef?.get(),
            config?.smashListenerObj?.md ?: 7
        )
        // Returns true only when a listener was found and told that the ad closed.
        if (listener != null) {
            listener.onInterstitialAdClosed()
            return true
        }
        return false
    }

    // Invokes a hidden method on the object that holds the ad's info.
    fun dispatchReflectiveCall() {
        runSafely {
            val ad = ReflectionUtils3.findField(
                ReflectionId.LEVELPLAY_INFO, LevelPlayAdInfo::class.java, adRef.get(), config?.biddingInfoObj?.md ?: 3
            )
            // Nothing happens when the info field or its parent is null. Otherwise the method
            // named by getExpirationMethod is looked up on the parent's own class, made accessible
            // and invoked with no arguments.
            ad?.let {
                it.parent?.let { boundLevelPlayAd ->
                    (boundLevelPlayAd::class.java.getDeclaredMethod(LevelPlayAdHelper.getExpirationMethod())).also { method ->
                        method.isAccessible = true
                    }.invoke(boundLevelPlayAd)
                }
            }
        }
    }

    fun handleAdBlocked(adBlockReasons: Array<AdBlockReason>) {
        // Calls super rather than onAdBlocked, because onAdBlocked routes back here and would
        // recurse.
        super.onAdBlocked(adBlockReasons)
        // Once adShown is true, neither close path runs. Before that, dispatchReflectiveCall runs
        // only when tryCloseSmashAd returns false.
        if (!adShown.get() && !tryCloseSmashAd()) {
            dispatchReflectiveCall()
        }
    }

    override fun onStop2() {
        super.onStop2()
        // Reloads the config and adapter after a stop, repeating the init steps.
        resolveConfig()
        LevelPlayAdHelper.loadLevelPlayAdapter(AdFormat.INTERSTITIAL)
    }

    internal inner class AdListenerDelegate : LevelPlayInterstitialAdListener {

        private fun launchWinnerProcessing(adInfo: LevelPlayAdInfo) {
            winnerTracker?.cancelJobs()
            release()
            val currentScope = scope
            // The release() call above has already reset adShown to false before this job starts.
            val job = currentScope.launch { processWinnerAdNetwork(adInfo, isActive) }
            // The completion handler runs whether the job finished, failed or was cancelled. It
            // then switches to Main, so the display is reported only after winner processing ends.
            job.invokeOnCompletion {
                scope.launch(Dispatchers.Main) { handleAdDisplayed(adInfo) }
            }
            winnerJob = job
        }

        private fun handleAdDisplayed(adInfo: LevelPlayAdInfo) {
            // Set first so that a later onAdClosed is forwarded and handleAdBlocked stops trying
            // to close the ad.
            adShown.set(true)
            stateTracker?.notifyAdDisplayed()
            loader?.onAdShown(adRef.get())
            publisherListener?.onAdDisplayed(adInfo)
            this@LevelPlayInterstitialAdapter.onHookZ()
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            loader?.onAdClicked()
            publisherListener?.onAdClicked(adInfo)
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            // For example, an ad closed through tryCloseSmashAd before any display notice leaves
            // adShown false, so this close is not forwarded.
            if (!adShown.get()) return
            loader?.onAdClosed()
            publisherListener?.onAdClosed(adInfo)
            this@LevelPlayInterstitialAdapter.onHookX()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            // Display failures are not forwarded while isLoaded() is true.
            if (isLoaded()) return
            publisherListener?.onAdDisplayFailed(error, adInfo)
            this@LevelPlayInterstitialAdapter.onHookY()
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            // A null tracker makes the comparison false, so the display is reported at once.
            if (request == null && winnerTracker?.isSameAdNetwork(adInfo) == true) {
                launchWinnerProcessing(adInfo)
                return
            }
            handleAdDisplayed(adInfo)
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Pending tracker work and the shown state are reset before the tracker sees the new
            // info.
            winnerTracker?.cancelJobs()
            release()
            winnerTracker?.onAdInfoChanged(adInfo)
            publisherListener?.onAdInfoChanged(adInfo)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            publisherListener?.onAdLoadFailed(error)
        }

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // The tracker gets the current ad with the fresh info before the publisher and onStart
            // are notified.
            release()
            winnerTracker?.onAdInfoReceived(adRef.get(), adInfo)
            handleAdLoaded(adInfo)
        }

        private fun handleAdLoaded(adInfo: LevelPlayAdInfo) {
            publisherListener?.onAdLoaded(adInfo)
            this@LevelPlayInterstitialAdapter.onStart()
        }
    }
}
