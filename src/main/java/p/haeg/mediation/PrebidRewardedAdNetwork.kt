/*
 * Tracks a Prebid rewarded VAST ad. By default it uses the reflection ids for an unmediated ad.
 * Construction loads the shared rewarded config and hands the loaded ad to handleAdResult.
 * onAdLoaded attaches the ad's web view to the ad block controller. onAdShown publishes display
 * events and, in the background, finds the InterstitialVideo and remembers its parent. The player
 * muter later calls extractEndCardDialog, which resolves the end-card dialog from that parent once
 * and then forgets it.
 */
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

internal class PrebidRewardedAdNetwork(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: ReflectionIdParams = DIRECT_REFLECTION_IDS,
) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(createPrebidConfig(adNetworkParams, reflectionIdParams)),
    false
) {
    /**
     * Companion state is shared by every instance, so the most recent config load and the most
     * recent shown ad overwrite it.
     */
    companion object {
        private var rewardedConfig: PrebidRewardedConfig? = null
        /**
         * Set in onAdShown and cleared after each extractEndCardDialog call and on release.
         */
        private var endCardDialogRef: WeakReference<Any>? = null

        /**
         * The web view, dialog and player ids of a Prebid rewarded ad served without a mediator.
         */
        private val DIRECT_REFLECTION_IDS = ReflectionIdParams(
            ReflectionId.PREBID_REWARDED_VAST_WEBVIEW,
            ReflectionId.PREBID_REWARDED_VAST_DIALOG,
            ReflectionId.PREBID_REWARDED_VAST_EXOPLAYER
        )
        /**
         * The ExoPlayer muter uses the supplied player id and falls back to
         * PREBID_REWARDED_VAST_EXOPLAYER when that id is null. extractEndCardDialog is passed as
         * the closable foreground object.
         */
        private fun createPrebidConfig(
            params: AdNetworkParams, ids: ReflectionIdParams,
        ) = FeaturesParams(
            eventBus = params.eventBus,
            coroutineScope = params.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            presentationAdFormat = AdFormat.REWARDED,
            mediationSdk = params.mediatorExtraData.mediatorSdk,
            adUnitId = params.mediatorExtraData.adUnitId,
            playerMuter =  ExoPlayerVolumeAdapter(
            PlayerParams(
                adSdk = AdSdk.PREBID,
                adFormat = AdFormat.REWARDED,
                adDataType = AdDataType.VAST,
                coroutineScope = params.scope,
                reflectionId = ids.playerReflectionId ?: ReflectionId.PREBID_REWARDED_VAST_EXOPLAYER
            )
        ), getForegroundClosableObject = ::extractEndCardDialog)

        /**
         * Each call consumes the stored reference. A second call before the next onAdShown
         * resolves against null.
         */
        fun extractEndCardDialog(): Dialog? {
            // Returns null without loading AdInterstitialDialog when Prebid's rendering classes
            // are absent.
            if (!AdUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) return null
            return ReflectionUtils3.resolve(
                refId = ReflectionId.PREBID_REWARDED_VAST_DIALOG_END_CARD,
                targetClassToCast = AdInterstitialDialog::class.java,
                classFromWhichToExtract = endCardDialogRef?.get(),
                md = rewardedConfig?.interstitialDetails?.vastMD
            ).also {
                endCardDialogRef?.clear()
                endCardDialogRef = null
            }
        }
    }
    /**
     * The rewarded config is in place before the loaded ad is handled.
     */
    init {
        loadRewardedConfig()
        handleAdResult(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val adBidding = PrebidBidding(adView)
        val adAdapter = PrebidBidAdapter(adNetworkParams)
        val adFormat = AdType.REWARDED_AD_VAST
        // The winning bid is read now, so the tracker built below carries its creative data.
        adAdapter.extractWinningBid(WeakReference(adView))

        // The explicit mediator data wins. The one from adNetworkParams is used only when none is
        // passed.
        this.adAdapter = BiddingAdRequest(
            bidding = adBidding,
            displayActivityClassNames = activityClassNames,
            adDataHolder = adAdapter,
            mediatorExtraData = mediatorExtraData ?: adNetworkParams.mediatorExtraData,
            adType = adFormat,
            eventBus = eventDispatcher
        )
    }
    /**
     * The safe cast leaves rewardedConfig null when the config is not PrebidRewardedConfig. That
     * turns off the web view lookup and the dialog lookup.
     */
    fun loadRewardedConfig() {
        rewardedConfig = (AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.PREBID,
            AdFormat.REWARDED
        ) as? PrebidRewardedConfig)
    }
    override fun getVerificationStatus(): VerificationStatus {
        // Verification is not waited on for this ad.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        rewardedConfig?.webViewDetails?.let {
            // For an unmediated ad this resolves PREBID_REWARDED_VAST_WEBVIEW, and the found
            // WebView is attached to adBlockController.
            ReflectionUtils3.resolve(
                refId = reflectionIdParams.reflectionId,
                targetClassToCast = WebView::class.java,
                classFromWhichToExtract = adNetworkView,
                md = it.vastMD
            ) { webView->
                adBlockController.attachView(webView)
            }
        }
    }

    override fun onAdShown(view: Any?) {

        trackAdView(adAdapter.getContainerView())
        eventDispatcher.publish(AdEvent.ON_AD_DISPLAYED, view)
        // Checked before InterstitialVideo is referenced, so the lookup is skipped when that
        // Prebid class is missing.
        if (AdUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            rewardedConfig?.interstitialDetails?.let {
                // Runs on the params scope, so onAdShown returns before the lookup finishes.
                adNetworkParams.scope.launch {
                    ReflectionUtils3.findField(
                        refId = reflectionIdParams.interstitialDialogId,
                        clazz = InterstitialVideo::class.java,
                        obj = view,
                        md = it.vastMD
                    )?.let {
                        eventDispatcher.publish(
                            AdEvent.ON_AD_PLAYER_DATA_READY,
                            it.value
                        )
                        eventDispatcher.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, it.value)
                        // Only the parent is kept, and only weakly, as the source that
                        // extractEndCardDialog searches.
                        endCardDialogRef = WeakReference(it.parent)
                    }
                }
            }

        }
    }

    /**
     * Nothing is done when the ad activity is displayed.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
    }

    override fun release() {
        super.release()
        // This clears the shared reference for every instance, not only this one.
        endCardDialogRef?.clear()
        endCardDialogRef = null
    }
}
