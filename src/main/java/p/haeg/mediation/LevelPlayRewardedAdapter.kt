/*
 * Wraps a LevelPlay rewarded ad listener so that each callback first runs this handler's own load,
 * display and tracking steps and then forwards to the listener passed in the mediation params.
 * When LevelPlay reports a loaded ad or changed ad info, the adapter releases its state, stores
 * the new ad info and launches a coroutine in scope that builds MediatorExtraData, runs
 * loadWithRetry and then notifies the loader. A display that arrives with no request, or from a
 * network other than the stored one, starts a fresh load first and handles the display on the main
 * dispatcher once that job completes. rewardedFlag and displayedFlag, cleared by release, gate
 * reward forwarding, close handling and the reflective call made when the ad is blocked.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class LevelPlayRewardedAdapter(mediationParams: MediationParams) :
    AdHandlerBase<LevelPlayRewardedAd>(mediationParams) {

    private var config: LevelPlayAdapterWrapper? = null
    private var loadJob: Job? = null
    private var adInfo: LevelPlayAdInfo? = null
    private val rewardedFlag = AtomicBoolean(false)
    private val displayedFlag = AtomicBoolean(false)
    private var userListener: LevelPlayRewardedAdListener? = null

    /**
     * Config is read before ImpressionTracker.register receives it, and the adListener in
     * mediationParams must be a LevelPlayRewardedAdListener, otherwise the cast throws.
     */
    init {
        loadAdapterConfig()
        ImpressionTracker.register(
            config,
            scope,
            eventDispatcher
        )
        LevelPlayAdHelper.reloadAdapter(AdFormat.REWARDED)
        userListener = mediationParams.adListener as LevelPlayRewardedAdListener
        initialize()
    }

    /**
     * A single listener instance is returned by both createAdObject and getAdObject.
     */
    private val adListener = LevelPlayAdListenerImpl()

    inner class LevelPlayAdListenerImpl : LevelPlayRewardedAdListener {
        // Builds the interceptor only when both loader and config are non-null, and holds the
        // loaded ad through a WeakReference.
        fun trackImpression() {
            loader?.let { v ->
                 config?.let { lh ->
                    tracker = RewardedVideoInterceptor.create(MediationRewardInterceptorParams(
                        WeakReference(request?.loadedAd()),
                        v.params().sdk(),
                        v.params().format(),
                        lh,
                        null,
                    ))
                }
            }

        }
        // Setting displayedFlag first lets a later onAdClosed pass its guard and makes onAdBlocked
        // skip the reflective call.
        private fun handleDisplayed(adInfo: LevelPlayAdInfo) {
            displayedFlag.set(true)
            stateTracker?.markDisplayed()
            loader?.let { v ->
                trackImpression()
                v.onAdDisplayed(adRef.get())
            }
            userListener?.onAdDisplayed(adInfo)
            onHookDisplayed()
        }

        private fun handleLoaded(adInfo: LevelPlayAdInfo) {
            userListener?.onAdLoaded(adInfo)
            onStart()
        }

        // Release cancels any running load before the new one starts; invokeOnCompletion fires
        // whether the job finishes or is cancelled, and if startLoad returns null the display is
        // never handled.
        private fun handleDisplayPending(adInfo: LevelPlayAdInfo) {
            release()
            startLoad(adInfo)?.invokeOnCompletion {
                scope.launch(Dispatchers.Main) {
                    handleDisplayed(adInfo)
                }
            }
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            loader?.onAdClicked()
            userListener?.onAdClicked(adInfo)
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            // Closes are dropped unless a display has been handled since the last release.
            if (!displayedFlag.get()) return
            loader?.onAdClosed()
            userListener?.onAdClosed(adInfo)
            onHookClosed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            // Display failures are not forwarded while isLoaded() is true.
            if (isLoaded()) return
            userListener?.onAdDisplayFailed(error, adInfo)
            onHookDisplayFailed()
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            // Example: onAdLoaded stored network A and the display reports network B, so the
            // adapter reloads with B's info before handling the display.
            if (request == null || !isSameNetwork(adInfo)) {
                handleDisplayPending(adInfo)
            } else {
                handleDisplayed(adInfo)
            }
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Releasing first cancels the earlier load job and clears both flags before the new ad
            // info is stored.
            release()
            this@LevelPlayRewardedAdapter.adInfo = adInfo
            startLoad(adInfo)
            userListener?.onAdInfoChanged(adInfo)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            userListener?.onAdLoadFailed(error)
        }

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            release()
            this@LevelPlayRewardedAdapter.adInfo = adInfo
            startLoad(adInfo)
            handleLoaded(adInfo)
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            // The reward is forwarded at most once per load cycle, because startLoad and release
            // are the only places that clear rewardedFlag.
            if (!isLoaded() && !rewardedFlag.get()) {
                rewardedFlag.set(true)
                userListener?.onAdRewarded(reward, adInfo)
            }
        }
    }

    override fun createAdObject(): LevelPlayRewardedAdListener {
        return getAdObject()
    }

    override fun getAdObject(): LevelPlayRewardedAdListener {
        return adListener
    }

    /**
     * The pending load is cancelled before the base release runs, and adInfo is cleared so
     * isSameNetwork compares against null until the next load.
     */
    override fun release() {
        cancelLoadJob()
        super.release()
        rewardedFlag.set(false)
        displayedFlag.set(false)
        adInfo =  null
    }

    /**
     * Both methods are empty: loading in this handler starts only from listener callbacks through
     * startLoad.
     */
    override fun loadAd() {}

    override fun showAd() {}

    private fun cancelLoadJob() {
        loadJob?.cancel()
        loadJob = null
    }

    private fun loadAdapterConfig() {
        config = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.LEVELPLAY, AdFormat.REWARDED) as? LevelPlayAdapterWrapper
    }

    /**
     * The search depth comes from the config's md, with 3 used when config or its details are
     * absent; the method named by LevelPlayAdHelper.expirationMethod is made accessible and
     * invoked with no arguments on the found field's parent.
     */
    private fun invokeAdInfoMethod() {
        runSafely {
            // Finds the LevelPlay ad info held by the ad and invokes the configured method on it via reflection
            Field4.find(
                ReflectionId.LEVELPLAY_INFO,
                LevelPlayAdInfo::class.java,
                adRef.get(),
                config?.adNetworksDetails()?.md ?: 3
            )?.let {
                (it.parent)?.let {
                    val expirationMethod =
                        it.javaClass.getDeclaredMethod(LevelPlayAdHelper.expirationMethod).apply {
                            isAccessible = true
                        }
                    expirationMethod.invoke(it)
                }
            }
        }
    }

    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>) {
        super.onAdBlocked(adBlockReasons)
        // An ad that has already been displayed keeps its ad info untouched.
        if (displayedFlag.get()) return
        invokeAdInfoMethod()
    }

    override fun createAdInfo(
        view: LevelPlayRewardedAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // Records the ad unit id on the handler as a side effect before building the extra data.
        adUnitId = view.adUnitId
        return MediatorExtraData(
            adNetworkName = AdSdk.LEVELPLAY,
            ad = view,
            adFormat = AdFormat.REWARDED,
            adId = adUnitId
        )
    }

    override fun destroy() {
        super.destroy()
        loadJob?.cancel()
        loadJob = null
    }

    /**
     * With no stored adInfo this returns false, unless the displayed info's network is also null.
     */
    fun isSameNetwork(adInfoOnDisplay: LevelPlayAdInfo): Boolean {
        return adInfoOnDisplay.adNetwork == adInfo?.adNetwork
    }

    /**
     * Calling ensureActive between steps lets a release that cancels the job stop it before
     * loadWithRetry runs or before the loader is told. If adRef is empty, a null loadAdInfo is
     * passed on.
     */
    private fun startLoad(adInfo: LevelPlayAdInfo): Job? {
        rewardedFlag.set(false)
        runSafely {
            loadJob = scope.launch {
                ensureActive()
                val adNetwork = adInfo.adNetwork
                val loadAdInfo = adRef.get()?.let { rewardedAd ->
                    createAdInfo(rewardedAd, null, null)?.apply {
                        setInstanceId(adInfo.instanceId)
                        setAdInfoJson(LevelPlayAdHelper.levelPlayInfoToJson(adInfo))
                    }
                }
                ensureActive()
                loadWithRetry(adRef.get(), loadAdInfo, adNetwork)
                ensureActive()
                // When handleNullRequest reports true, the job ends without creating a tracker or
                // notifying the loader.
                if (handleNullRequest(request, AdFormat.REWARDED)) {
                    return@launch
                }
                tracker = request?.createTracker()
                loader?.onAdLoaded(request?.loadedAd())
            }
        }
        return loadJob
    }

    /**
     * Re-reads the LevelPlay rewarded config and reloads the adapter so the next cycle uses
     * current settings.
     */
    override fun onStop2() {
        super.onStop2()
        loadAdapterConfig()
        LevelPlayAdHelper.reloadAdapter(AdFormat.REWARDED)
    }
}
