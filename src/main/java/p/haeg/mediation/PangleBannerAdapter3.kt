/*
 * Turns a Pangle banner load into the mediation flow. The load listener returned by createAdObject
 * stores the loaded banner in a weak reference, attaches the interaction listener, and builds
 * extra data tagged with the Pangle SDK. A coroutine then builds a PangleBannerAdapter2 loader
 * from the shared tracker, dispatcher and listener, and passes the load to it. Only after that is
 * the publisher's listener told, on the main thread. Show, click and dismiss events go to the
 * loader, while load errors go straight to the publisher's listener.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleBannerAdapter3(mediationParams: MediationParams) :
    AdHandlerBase<PAGBannerAd>(mediationParams) {

    /**
     * The publisher's listener comes from the mediation params by a hard cast, so a listener of
     * any other type makes construction throw ClassCastException.
     */
    private var loadListener: PAGBannerAdLoadListener =
        mediationParams.adListener as PAGBannerAdLoadListener
    private val pangleLoadListener: PAGBannerAdLoadListener
    private val interactionListener: PAGBannerAdInteractionListener

    init {

        startLoad()
        pangleLoadListener = object : PAGBannerAdLoadListener {
            override fun onAdLoaded(bannerAd: PAGBannerAd) {
                release()
                adRef = WeakReference(bannerAd)
                bannerAd.adInteractionListener = interactionListener
                val extraData = createAdInfo(bannerAd, null, null).apply {
                    setAdNetworkSdk(AdSdk.PANGLE)
                }

                // When scope is null nothing in this block runs: no loader is built and the
                // publisher never hears of the load.
                scope?.launch {
                    loader = PangleBannerAdapter2(
                        AdNetworkParams(
                            stateTracker,
                            extraData,
                            bannerAd,
                            eventDispatcher,
                            listener
                        )
                    )
                    // The loader gets the load before the publisher, because the main-thread
                    // notification below waits for this call to return.
                    loader?.onAdLoaded(bannerAd)

                    // The publisher's listener is notified on the main thread
                    withContext(Dispatchers.Main) {
                        loadListener.onAdLoaded(bannerAd)
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                loadListener.onError(code, message)
            }
        }

        interactionListener = object : PAGBannerAdInteractionListener {
            override fun onAdShowed() {
                loader?.onAdShown(adRef?.get())
            }

            override fun onAdClicked() {
                loader?.onAdClicked()
            }

            override fun onAdDismissed() {
                loader?.onAdClosed()
            }

        }
    }


    override fun createAdObject(): PAGBannerAdLoadListener {
        return pangleLoadListener
    }

    override fun loadAd() {
    }

    override fun showAd() {
    }

    /**
     * The tag id is read from the ad held in adRef rather than from view, so onAdLoaded sets adRef
     * first to make it refer to the new banner; a null view becomes a plain Any().
     */
    fun createAdInfo(view: PAGBannerAd?, creativeId: String?, excludedData: Any?): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.PANGLE,
            view ?: Any(),
            AdFormat.BANNER,
            adRef?.get()?.mediaExtraInfo?.get("tag_id") as? String,
        )
    }


}
