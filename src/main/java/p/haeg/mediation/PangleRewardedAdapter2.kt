/*
 * Sits between Pangle and the publisher's rewarded load listener. Load errors are forwarded
 * directly. On success the new ad is held weakly, gets this class's interaction listener and
 * Pangle metadata, and is handed in a coroutine to a new PangleRewardedAdapter. Only after that
 * adapter has seen the load is the publisher's onAdLoaded called, on the main thread. Show, click
 * and dismiss events then go to that adapter; reward callbacks are ignored.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PangleRewardedAdapter2(mediationParams: MediationParams) :
    AdHandlerBase<PAGRewardedAd>(mediationParams) {
    lateinit var rewardedLoadListener: PAGRewardedAdLoadListener

    init {
        // Throws ClassCastException when the supplied listener is not a PAGRewardedAdLoadListener.
        rewardedLoadListener = mediationParams.adListener as PAGRewardedAdLoadListener
        startLoad()
    }

    override fun loadAd() {
        // no op
    }

    override fun showAd() {
        // no op
    }

    override fun createAdObject(): PAGRewardedAdLoadListener {
        return adLoadListener;
    }

    private val adLoadListener: PAGRewardedAdLoadListener =
        object : PAGRewardedAdLoadListener {
            override fun onError(code: Int, message: String) {
                rewardedLoadListener.onError(code, message)
            }

            override fun onAdLoaded(subManagerAd: PAGRewardedAd) {
                release()
                this@PangleRewardedAdapter2.adRef = WeakReference(subManagerAd)
                subManagerAd.adInteractionListener = interactionListener
                // adRef was set just above, so the tag id read in buildMetadata comes from this
                // newly loaded ad.
                val mediatorExtraData = buildMetadata(subManagerAd, null, null).apply {
                    setAdNetworkSdk(AdSdk.PANGLE)
                }

                // With a null scope nothing below runs, so no tracking adapter is created and the
                // publisher never gets onAdLoaded.
                scope?.launch {
                    val params = AdNetworkParams(
                        eventsBridge = stateTracker,
                        mediatorExtraData = mediatorExtraData,
                        loadedAd = subManagerAd,
                        eventBus = eventDispatcher,
                        publisherEvents = listener
                    )
                    loader = PangleRewardedAdapter(params)
                    loader?.onAdLoaded(subManagerAd)
                    withContext(Dispatchers.Main) {
                        rewardedLoadListener.onAdLoaded(subManagerAd)
                    }
                }
            }
        }

    val interactionListener: PAGRewardedAdInteractionListener =
        object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                stateTracker.notifyAdDisplayed()
                // The weakly held ad may already be collected, in which case null is passed.
                loader?.onAdShown(adRef?.get())
            }

            override fun onAdClicked() {
                loader?.onAdClicked()
            }

            override fun onAdDismissed() {
                loader?.onAdClosed();
            }

            override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
                //Do Nothing
            }

            override fun onUserEarnedRewardFail(code: Int, message: String?) {
                //Do Nothing
            }
        }

    fun buildMetadata(
        view: PAGRewardedAd?,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // The tag id is adRef's mediaExtraInfo "tag_id" entry, or null when that entry is missing
        // or not a String. A null view is replaced by a plain Any(). The creativeId and
        // excludedData arguments are not read.
        return MediatorExtraData(
            AdSdk.PANGLE,
            view ?: Any(),
            AdFormat.REWARDED,
            adRef?.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }
}
