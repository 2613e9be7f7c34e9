/*
 * Wraps a GAM rewarded interstitial so the SDK can watch its load, show and revenue events and
 * still pass each one to the publisher. The load callback stores the ad, reports it, and then, on
 * the main thread, notifies the publisher and the loader, sets up a revenue tracker, and puts its
 * own full-screen callback in place of the publisher's. The full-screen callback forwards each
 * event to the saved publisher callback and also updates the state and the loader. Dismissal, show
 * failure and destroy each clear the ad references and listeners in their own order.
 */
package p.haeg.mediation

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GamRewardedInterstitialWrapper(private val mediationParams: MediationParams) :
    AdHandlerBase<AHGAMRewardedInterstitialAd>(mediationParams) {
    /**
     * The same instance is returned by both getAdObject and createAdObject, so whoever loads the
     * ad reports back into this wrapper.
     */
    private val loadCallback = WrapperLoadCallback()

    /**
     * Set in setupTracker and released by releaseTracker, which only destroy calls.
     */
    private var pendingTracker: AdRevenueListener? = null

    inner class WrapperLoadCallback : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            release()
            adRef.get()?.rewardedInterstitialAd = ad

            // Takes the first adapter response that has no error and a non-empty class name; for
            // example, with responses [failed, ok "X"] the result is "X", and if none qualify it
            // falls back to the GAM name.
            val adapterClassName = ad.responseInfo.adapterResponses.firstOrNull {
                it.adError == null && !TextUtils.isEmpty(it.adapterClassName)
            }?.adapterClassName ?: AdSdk.GAM.getName()

            scope.launch {
                // createAdInfo reads the ad stored just above, so that assignment must come first.
                val extraData = createAdInfo(adRef.get()!!, null, null)

                AdEventTracker.reportResponseInfo(ad.responseInfo, extraData)
                AdEventTracker.reportAdLoaded(ad, extraData, adapterClassName)

                val adListener =
                    mediationParams.adListener as? RewardedInterstitialAdLoadCallback

                loadWithRetry(ad, extraData, adapterClassName)

                // When the mediator data is null, the publisher listener is still told of the load,
                // then this returns before the loader and the show setup are touched.
                if (handleNullRequest(mediatorData, AdFormat.REWARDED_INTERSTITIAL)) {
                    withContext(Dispatchers.Main) { adListener?.onAdLoaded(ad) }
                    return@launch
                }
                loader = mediatorData?.adLoader
                loader?.onAdLoaded(mediatorData?.adObject)
                // The publisher is notified before fullScreenCallback is read, so any callback it
                // sets in onAdLoaded is saved and then forwarded.
                withContext(Dispatchers.Main) {
                    adListener?.onAdLoaded(ad)
                    onStart()
                    setupTracker(ad)
                    fullScreenCallback = ad.fullScreenContentCallback
                    // showAd replaces the ad's callback with fullScreenListener, so the
                    // publisher's callback now gets events only through the wrapper.
                    showAd()
                }
            }
        }

        private fun setupTracker(ad: RewardedInterstitialAd) {
            this@GamRewardedInterstitialWrapper.pendingTracker =
                AdRevenueListener(
                    { ad.onPaidEventListener },
                    { listener -> ad.onPaidEventListener = listener },
                    scope, eventDispatcher
                )
        }

        /**
         * Failures go only to the publisher listener, with no reporting or loader call.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            val adListener = mediationParams.adListener as? RewardedInterstitialAdLoadCallback

            adListener?.onAdFailedToLoad(loadAdError)
        }
    }

    var fullScreenCallback: FullScreenContentCallback? = null

    private val fullScreenListener = WrapperFullScreenCallback()
    inner class WrapperFullScreenCallback : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            loader?.onAdClosed()
            // Releasing and notifying wait until the event dispatcher has finished its pending
            // jobs, so events still in flight are handled before the ad references are cleared.
            eventDispatcher.whenJobsDone {
                release()

                AdUtils.runOnUiThread {
                    fullScreenCallback?.onAdDismissedFullScreenContent()
                    notifyAdDismissed()

                }

                clearAdReferences()
            }
        }

        // References are cleared before notifyShowFailed, so the failed ad is not kept.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            clearAdReferences()
            notifyShowFailed()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // The state is marked as shown before the loader and the publisher hear of the
            // display.
            stateTracker.markShown()
            loader?.onAdDisplayed(adRef.get()?.rewardedInterstitialAd)
            fullScreenCallback?.onAdShowedFullScreenContent()
            notifyAdShown()
        }

        // The callback is detached from the ad before the ad reference is dropped.
        private fun clearAdReferences() {
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adRef.get()?.rewardedInterstitialAd = null
        }
    }

    override fun showAd() {
        // The wrapper's listener is installed only when a loader exists; otherwise the ad keeps
        // whatever callback it already has.
        loader?.let {
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = fullScreenListener
        }
    }

    override fun createAdObject(): RewardedInterstitialAdLoadCallback {
        return getAdObject()
    }

    override fun getAdObject(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    override fun loadAd() {
    }

    private fun releaseTracker() {
        pendingTracker?.release()
        pendingTracker = null
    }

    override fun createAdInfo(
        view: AHGAMRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        val ad = view.rewardedInterstitialAd
        // This also records adUnitId on the wrapper as a side effect of building the extra data.
        adUnitId = ad?.adUnitId

        return MediatorExtraData(AdSdk.GAM, ad!!, AdFormat.REWARDED_INTERSTITIAL, ad.adUnitId)
    }

    /**
     * The forwarding target is cleared first, so no later full-screen event reaches the publisher
     * during teardown.
     */
    override fun destroy() {
        fullScreenCallback = null
        super.destroy()
        releaseTracker()
    }
}
