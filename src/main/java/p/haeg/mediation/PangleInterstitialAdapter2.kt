/*
 * Bridges a Pangle interstitial load into the mediation layer. The listener returned by
 * createAdObject receives the loaded ad and keeps a weak reference to it. It builds a
 * PangleInterstitialAdapter from the shared state tracker, event dispatcher and listener. It then
 * passes the ad to the publisher's own load listener on the main thread. Later click, show and
 * dismiss callbacks go to that adapter through the interaction listener.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class  PangleInterstitialAdapter2(
    mediationParams: MediationParams
) : AdHandlerBase<PAGInterstitialAd>(mediationParams) {

    /**
     * The cast fails at construction if the publisher's listener is not a
     * PAGInterstitialAdLoadListener.
     */
    private var externalLoadListener = mediationParams.adListener as PAGInterstitialAdLoadListener


    init {
        startLoad()
    }

    private var loadListener: PAGInterstitialAdLoadListener =
        object : PAGInterstitialAdLoadListener {

            override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
                release()
                // Holds the ad weakly, so this handler does not keep it alive.
                adRef = WeakReference(interstitialAd)
                interstitialAd.setAdInteractionListener(interactionListener)
                // Must follow the adRef assignment, because buildAdInfo reads tag_id through adRef
                // rather than its argument.
                val extraData = buildAdInfo(interstitialAd, null, null)
                    .apply { setAdNetworkSdk(AdSdk.PANGLE) }

                // With a null scope, no wrapper is created and the publisher never hears of the
                // load.
                scope?.launch {
                    val adNetworkParams = AdNetworkParams(
                        eventsBridge = stateTracker,
                        mediatorExtraData = extraData,
                        loadedAd = interstitialAd,
                        eventBus = eventDispatcher,
                        publisherEvents = listener
                    )
                    loader = PangleInterstitialAdapter(adNetworkParams)

                    // Notify about the loaded ad
                    loader?.onAdLoaded(interstitialAd)
                    // Only the publisher callback moves to the main thread. The wrapper is
                    // notified on the scope's own dispatcher.
                    withContext(Dispatchers.Main) {
                        externalLoadListener.onAdLoaded(interstitialAd)
                    }
                }
            }

            // Errors pass straight through, without a wrapper or a thread switch.
            override fun onError(code: Int, message: String) {
                externalLoadListener.onError(code, message)
            }
        }

    private val interactionListener: PAGInterstitialAdInteractionListener = object :
        PAGInterstitialAdInteractionListener {

        override fun onAdClicked() {
            loader?.onAdClicked()
        }

        override fun onAdDismissed() {
            loader?.onAdClosed()
        }

        override fun onAdShowed() {
            stateTracker.notifyAdDisplayed()
            // adRef may already be cleared, so the wrapper can receive null here.
            loader?.onAdShown(adRef?.get())

        }
    }

    fun buildAdInfo(
        interstitialAd: PAGInterstitialAd?,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // A null ad is replaced by a plain placeholder object, so MediatorExtraData always gets a
        // non-null ad.
        val adObject = interstitialAd ?: Any()
        return MediatorExtraData(
            AdSdk.PANGLE,
            adObject,
            AdFormat.INTERSTITIAL,
            adRef?.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }

    /**
     * Returns the same listener instance on every call.
     */
    override fun createAdObject(): PAGInterstitialAdLoadListener {
        return loadListener
    }

    override fun loadAd() {
    }

    override fun showAd() {
    }
}
