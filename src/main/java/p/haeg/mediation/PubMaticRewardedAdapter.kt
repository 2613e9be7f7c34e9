/*
 * Wraps a POBRewardedAd so that its listener events reach both this handler and the app listener
 * taken from mediationParams. When an ad arrives, a valid-format ad is processed on scope and
 * reported. Any other ad is unwrapped to a RewardedAd and reloaded through a GamRewardedAdapter
 * fed by a RewardedAdHolder. isShowing is set on open and cleared by release, and it gates close
 * handling. A null adHolder marks the first path and enables the base open and close handling.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.core.POBAdEventListener
import com.pubmatic.sdk.rewardedad.POBRewardedAd
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PubMaticRewardedAdapter(private val mediationParams: MediationParams) :
    AdHandlerBase<POBRewardedAd>(mediationParams) {

    private lateinit var internalAdListener: POBRewardedAd.POBRewardedAdListener
    private var externalAdListener: POBRewardedAd.POBRewardedAdListener? =
        mediationParams.adListener as? POBRewardedAd.POBRewardedAdListener
    /**
     * True from onAdOpened until the next release.
     */
    private val isShowing: AtomicBoolean = AtomicBoolean(false)
    private var adHolder: RewardedAdHolder? = null

    /**
     * initListener runs before startLoad so that createAdObject, which reads the lateinit
     * internalAdListener, has a value; reading it earlier throws.
     */
    init {
        reset()
        initListener()
        startLoad()
    }

    override fun release() {
        isShowing.set(false)
        adHolder?.release()
        adHolder = null
        super.release()
    }

    override fun loadAd() {}

    override fun showAd() {}

    fun initListener() {
        internalAdListener = RewardedAdListener()
    }

    override fun createAdObject(): POBRewardedAd.POBRewardedAdListener {
        return internalAdListener
    }

    fun reset() {
    }

    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>) {
        handleAdBlock(adBlockReasons)
    }

    override fun createMediatorData(
        view: POBRewardedAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // Also stores the request's ad unit ID in adUnitId, which becomes null when the ad has no
        // request.
        adUnitId = view.adRequest?.adUnitId
        return MediatorExtraData(AdSdk.OPEN_WRAP_DFP, view, AdFormat.REWARDED, adUnitId)
    }

    /**
     * The base handler always hears of the block. The ad is then closed through its
     * POBAdEventListener only when it is not showing, no reason counts as blocking, and that
     * listener class is on the classpath.
     */
    fun handleAdBlock(adBlockReasons: Array<AdBlockReason>) {
        super.onAdBlocked(adBlockReasons)
        if (isShowing.get() || AdBlockReasonChecker
                .hasBlockingReason(adBlockReasons) || !AdUtils.isClassAvailable("com.pubmatic.sdk.openwrap.core.POBAdEventListener")
        ) return
        adRef.get()?.castTo<POBAdEventListener>(1)?.onAdClosed()
    }

    override fun onRefresh() {
        super.onRefresh()
        reset()
    }

    private inner class AdBlockCallback : AdBlockListener {

        override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>) {
            handleAdBlock(adBlockReasons)
        }
    }

    private inner class RewardedAdListener() : POBRewardedAd.POBRewardedAdListener() {
        override fun onAdReceived(ad: POBRewardedAd) {
            // Each received ad first releases the previous state, clearing isShowing and any
            // adHolder.
            release()
            // A valid-format ad is processed off the main thread, then the app is told and onStart
            // runs on Main. handleAd catches its own exceptions, so these calls still happen when
            // processing fails.
            if (AdFormatChecker.isValidFormat(ad)) {
                scope?.launch {
                    handleAd(ad)
                    withContext(Dispatchers.Main) {
                        externalAdListener?.onAdReceived(ad)
                        onStart()
                    }
                }
            } else {
                // Otherwise the ad is cast to a RewardedAd and reloaded through a
                // GamRewardedAdapter. That adapter's load callback comes from the holder, and its
                // blocks route back to handleAdBlock.
                val gamRewardedAd: RewardedAd? = ad.castTo<RewardedAd>(1)
                adHolder = RewardedAdHolder(
                    openWrapAd = ad,
                    gamRewardedAd = gamRewardedAd,
                    openWrapAdListener = externalAdListener
                )

                val gamAdapter = GamRewardedAdapter(
                    mediationParams.copy(
                        adObject = AHGamRewardedAd(),
                        adListener = adHolder?.getLoadCallback()
                    ),
                    callbacks = AdBlockCallback()
                )

                gamAdapter.loadRewarded(gamRewardedAd)
                externalAdListener?.onAdReceived(ad)
            }
        }

        override fun onAdOpened(ad: POBRewardedAd) {
            isShowing.set(true)
            stateTracker?.notifyAdDisplayed()
            listener?.onAdShown(ad)
            externalAdListener?.onAdOpened(ad)
            // Base open handling runs only on the valid-format path, where no adHolder was
            // created.
            if (adHolder == null) {
            handleAdOpened()
            }
        }

        override fun onAdClosed(ad: POBRewardedAd) {
            // A close without a preceding open since the last release is ignored.
            if (isShowing.get()) {
                listener?.onAdClosed()
                listener?.onStop()
                externalAdListener?.onAdClosed(ad)
                if (adHolder == null) {
                handleAdClosed()
                }
            }
        }

        override fun onAdClicked(ad: POBRewardedAd) {
            listener?.onAdClicked()
            externalAdListener?.onAdClicked(ad)
        }

        override fun onAdImpression(ad: POBRewardedAd) {
            externalAdListener?.onAdImpression(ad)
        }

        override fun onAdExpired(ad: POBRewardedAd) {
            externalAdListener?.onAdExpired(ad)
        }

        override fun onAdFailedToLoad(ad: POBRewardedAd, error: POBError) {
            externalAdListener?.onAdFailedToLoad(ad, error)
        }

        override fun onAdFailedToShow(ad: POBRewardedAd, error: POBError) {
            externalAdListener?.onAdFailedToShow(ad, error)
            handleAdFailedToShow()
        }

        override fun onAppLeaving(ad: POBRewardedAd) {
            externalAdListener?.onAppLeaving(ad)
        }

        private fun handleAd(ad: POBRewardedAd) {
            try {
                val mediatorData: MediatorExtraData = createMediatorData(ad, null, null)
                mediatorData.setMediatorSdk(AdSdk.OPEN_WRAP_DFP)
                loadWithRetry(ad, mediatorData, "OpenWrapDfpRewardedAdapter")

                // request is used only if handleNullRequest returns false for it. Its handler then
                // becomes listener and receives the loaded ad object.
                val readyRequest =
                if (!handleNullRequest(request,
                        AdFormat.REWARDED
                    )
                ) request else null

                readyRequest?.let {
                    listener = it.getAdNetworkHandler()
                    listener?.onAdLoaded(it.getAdObject())
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed, so the caller's Main-thread callbacks still
                // run.
                ErrorLogger.logException(e)
            }
        }
    }
}
