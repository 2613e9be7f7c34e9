package p.haeg.mediation

import android.app.Dialog
import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo
import java.lang.ref.WeakReference

internal class PrebidRewardedAdNetwork(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(createPrebidConfig(adNetworkParams)),
    false
) {
    /**
     * This state lives in the companion, so it is shared by every instance; the most recently
     * loaded config and dialog win.
     */
    companion object {
        private var rewardedConfig: PrebidRewardedConfig? = null
        private var endCardDialogRef: WeakReference<Any>? = null
        private fun createPrebidConfig(
            params: AdNetworkParams,
        ) = PrebidConfig(
            eventBus = params.eventBus,
            selfScope = params.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            adFormat = AdFormat.REWARDED,
            adSdkMediator = params.mediatorExtraData.mediatorSdk,
            adUnitId = params.mediatorExtraData.adUnitId,
            volumeAdapter =  ExoPlayerVolumeAdapter(
            PlayerParams(
                adSdk = AdSdk.PREBID,
                adFormat = AdFormat.REWARDED,
                adResponseType = AdDataType.VAST,
                selfScope = params.scope,
                classNames = ReflectionId.PREBID_REWARDED_VAST_EXOPLAYER
            )
        ), extractDialog = ::extractEndCardDialog)

        /**
         * One-shot lookup: the dialog reference is cleared after each attempt. Later calls find
         * nothing until onAdShown stores a new reference.
         */
        fun extractEndCardDialog(): Dialog? {
            // Returns null when the Prebid dialog class is absent, before AdInterstitialDialog is
            // referenced.
            if (!AdUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) return null
            return AdUtils3.getReflectedObject(
                id = ReflectionId.PREBID_REWARDED_VAST_DIALOG_END_CARD,
                classToFind = AdInterstitialDialog::class.java,
                adObject = endCardDialogRef?.get(),
                maxDeep = rewardedConfig?.details?.vastMD
            ).also {
                endCardDialogRef?.clear()
                endCardDialogRef = null
            }
        }
    }
    init {
        // The config must be loaded before handleAdResult, which may reach onAdLoaded and
        // onAdShown, and those read rewardedConfig.
        loadRewardedConfig()
        handleAdResult(
            adObject = adNetworkParams.loadedAd,
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            adNetworkView = null
        )
    }
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val adBidding = PrebidBidding(adView)
        val adAdapter = PrebidBidAdapter(adNetworkParams)
        val adFormat = AdType.REWARDED_AD_VAST

        this.adAdapter = InAppBiddingData(
            adBidding = adBidding,
            displayActivityClassNameList = adConfigHolder?.config?.displayActivityClassNameList,
            adAdapter = adAdapter,
            mediatorExtraData = mediatorExtraData,
            adFormat = adFormat,
            eventBus = eventBus
        )
    }
    /**
     * Refreshes the shared rewarded config whenever the base config reloads.
     */
    override fun reloadConfig() {
        super.reloadConfig()
        loadRewardedConfig()
    }
    fun loadRewardedConfig() {
        rewardedConfig = (AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.PREBID,
            AdFormat.REWARDED
        ) as PrebidRewardedConfig)
    }
    override fun getVerificationStatus(): VerificationStatus {
        // Reports DO_NOT_WAIT.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The WebView search is skipped when the config has no network details.
        rewardedConfig?.networkDetails?.let {
            AdUtils3.getReflectedObject(
                id = ReflectionId.PREBID_REWARDED_VAST_WEBVIEW,
                classToFind = WebView::class.java,
                adObject = adNetworkView,
                requiredSerializableValue = it.vastMD
            ) { webView->
                adBlockController.attachView(webView)
            }
        }
    }

    override fun onAdShown(view: Any?) {

        // Shown is reported against the mediator's container view, not the view passed in.
        reportShown(adNetworkParams.mediatorExtraData.getContainerView())
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, view)
        // Guards against the Prebid video class being absent before InterstitialVideo is
        // referenced.
        if (AdUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            rewardedConfig?.details?.let {
                // The reflective search runs in a coroutine on the params scope, so it may finish
                // after onAdShown returns.
                adNetworkParams.scope.launch {
                    AdUtils3.getReflectedResult<InterstitialVideo>(
                        id = ReflectionId.PREBID_REWARDED_VAST_DIALOG,
                        classToFind = InterstitialVideo::class.java,
                        adObject = view,
                        requiredSerializableValue = it.vastMD
                    )?.let {
                        // Player data and dialog-displayed events both carry the found
                        // InterstitialVideo.
                        eventBus.publish(
                            AdEvent.ON_AD_PLAYER_DATA_READY,
                            it.value
                        )
                        eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, it.value)
                        // The parent is kept weakly so extractEndCardDialog can later search it
                        // for the end-card dialog.
                        endCardDialogRef = WeakReference(it.parent)
                    }
                }
            }

        }
    }

    /**
     * Intentionally empty.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
    }

    override fun release() {
        super.release()
        // Drops the shared dialog reference. Because it lives in the companion, this clears it for
        // every instance.
        endCardDialogRef?.clear()
        endCardDialogRef = null
    }
}
