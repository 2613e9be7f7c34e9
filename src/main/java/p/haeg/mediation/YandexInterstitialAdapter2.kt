/*
 * Wraps a Yandex interstitial load. On load, the listener keeps the ad weakly, attaches the event
 * listener, builds mediation info and a request, and on the request's scope resolves an adapter
 * whose handler becomes loader. The publisher's listener is told only after that coroutine
 * completes, on the main thread. Show, dismiss and click events go to loader, so they do nothing
 * when no handler was resolved.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexInterstitialAdapter2(mediationParams: MediationParams) :
    AdHandlerBase<InterstitialAd>(mediationParams) {
    private var mediationLoadListener: InterstitialAdLoadListener? = null

    init {
        // Null when the publisher's listener is not an InterstitialAdLoadListener, in which case
        // load results are not forwarded.
        mediationLoadListener = mediationParams.adListener as? InterstitialAdLoadListener
        startLoad()
    }

    override fun loadAd() {}

    override fun showAd() {}

    override fun createAdObject(): InterstitialAdLoadListener {
        return loadListener
    }

    fun buildAdInfo(
        ad: InterstitialAd?,
        creativeId: String?,
        excludedData: Any?,
    ): MediatorExtraData {
        // Also stores the ad unit id on this handler as a side effect.
        this.adUnitId = ad?.info?.adUnitId
        return MediatorExtraData(
            AdSdk.YANDEX, ad!!, AdFormat.INTERSTITIAL, adUnitId
        )
    }


    private val loadListener = object : InterstitialAdLoadListener {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            // Called before adRef is replaced with the newly loaded ad.
            release()
            adRef = WeakReference(interstitialAd)
            interstitialAd.setAdEventListener(eventListener)
            val adInfo = buildAdInfo(adRef?.get(), null, null)
            val request = buildRequest(
                interstitialAd,
                adInfo,
                "YandexMediationAdapter"
            )
            request.scope.launch {
                this@YandexInterstitialAdapter2.request = AdNetworkSelector.createAdapter(request)
                // An early return here still triggers the completion handler below, so the
                // publisher is told of the load even when adapter resolution fails or throws.
                if (handleNullRequest(this@YandexInterstitialAdapter2.request, AdFormat.INTERSTITIAL)) return@launch
                loader = this@YandexInterstitialAdapter2.request?.handler
                loader?.onAdLoaded(this@YandexInterstitialAdapter2.request?.referent)
            }.invokeOnCompletion {
                // Forward the load to the publisher's listener once processing is done
                ScopeManager.getDefaultScope().launch(Dispatchers.Main) {
                    mediationLoadListener?.onAdLoaded(interstitialAd)
                }
            }
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            // Failures go straight to the publisher without involving loader.
            mediationLoadListener?.onAdFailedToLoad(error)
        }
    }

    private val eventListener = object : InterstitialAdEventListener {
        override fun onAdShown() {
            // Passes the weakly held ad, which may already be null if it was collected.
            loader?.onAdShown(adRef?.get())
        }

        override fun onAdDismissed() {
            loader?.onAdClosed()
        }

        override fun onAdClicked() {
            loader?.onAdClicked()
        }

        override fun onAdImpression(impressionData: ImpressionData?) {

        }

        override fun onAdFailedToShow(adError: AdError) {

        }
    }
}
