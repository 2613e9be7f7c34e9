/*
 * Lets an already loaded OpenWrap interstitial be checked as a GAM ad. track starts the analysis
 * on the handler's scope. Only once the request resolves is the ad's full-screen callback swapped
 * for the interceptor, which feeds the state tracker and the loader before the app's callback.
 * Block reasons go first to the base handler, then to the block listener.
 */
package p.haeg.mediation

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * Watches the GAM interstitial that an OpenWrap interstitial renders through: the GAM ad is
 * analysed as a GAM ad of the OpenWrap mediator, its full-screen events are taken over and passed
 * on to the params' listener (a FullScreenContentCallback), and the block reasons found on it go
 * to the block listener.
 */
internal class AdViewTracker(
    mediationParams: MediationParams,
    private val blockListener: AdBlockListener?
) : AdHandlerBase<AHGamInterstitialAd>(mediationParams) {

    private val appCallback = mediationParams.adListener as? FullScreenContentCallback
    private var gamAdRef = WeakReference<AdManagerInterstitialAd>(null)

    /**
     * This replaces the ad's own callback, so the app hears full-screen events only through
     * appCallback. Impression and failure events go straight to the app.
     */
    private val interceptor = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            stateTracker?.notifyAdDisplayed()
            loader?.onAdShown(gamAdRef.get())
            appCallback?.onAdShowedFullScreenContent()
        }

        override fun onAdDismissedFullScreenContent() {
            loader?.onAdClosed()
            appCallback?.onAdDismissedFullScreenContent()
        }

        override fun onAdClicked() {
            loader?.onAdClicked()
            appCallback?.onAdClicked()
        }

        override fun onAdImpression() {
            appCallback?.onAdImpression()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            appCallback?.onAdFailedToShowFullScreenContent(adError)
        }
    }

    /** Analyses the GAM ad, then takes over its full-screen events; a missing ad is not watched. */
    fun track(gamAd: AdManagerInterstitialAd?) {
        gamAd ?: return
        gamAdRef = WeakReference(gamAd)
        // With no scope nothing is launched. If the request cannot be made, handleNullRequest ends
        // the task and the ad keeps its own callback.
        scope?.launch {
            val extraData = MediatorExtraData(AdSdk.OPEN_WRAP_DFP, gamAd, AdFormat.INTERSTITIAL)
            extraData.setAdNetworkSdk(AdSdk.GAM)
            loadWithRetry(gamAd, extraData, AdSdk.GAM.name)
            if (handleNullRequest(request, AdFormat.INTERSTITIAL)) return@launch
            loader = request?.handler
            loader?.onAdLoaded(request?.referent)
            gamAd.fullScreenContentCallback = interceptor
        }
    }

    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>) {
        super.onAdBlocked(adBlockReasons)
        blockListener?.notifyBlocked(adBlockReasons)
    }

    /**
     * Both are empty, because the ad arrives already loaded through track and the app shows it.
     */
    override fun loadAd() {}

    override fun showAd() {}

    /**
     * The app's callback stands for the ad object; it is null when the listener is not a
     * FullScreenContentCallback.
     */
    override fun createAdObject(): Any? = appCallback
}
