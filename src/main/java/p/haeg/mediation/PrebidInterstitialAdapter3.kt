package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

/**
 * Prebid interstitial handler that finds the MRAID dialog and WebView inside the loaded ad.
 */
internal class PrebidInterstitialAdapter3(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(
        adNetworkParams,
        createAdConfigHolder(adNetworkParams),
        false
    ) {

    private var prebidConfig: PrebidAdNetworkInterstitialConfig? = null
    private val dialogHelper = DisplayHandler(adNetworkParams)

    init {
        // The config is loaded before the view setup so that later callbacks can see prebidConfig.
        loadPrebidConfig()
        initBannerAdView(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, BannerSetupOptions())
    }

    override fun onAdShown() {
        super.onAdShown()
        // Releases the dialog helper as soon as the ad is shown.
        closeDialog()
    }


    override fun onViewDisplayed(view: Any?) {
        val data = adController.getAdInfoHolder().getAdInfo()
        trackDisplay(data)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, view)
        // The class check comes before the dialog class reference, so a missing Prebid rendering
        // module skips only the dialog lookup.
        if (AdUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            prebidConfig?.getInterstitialDetails()?.let {
                ReflectionUtils3.resolve(
                    ReflectionId.PREBID_INTERSTITIAL_MRAID_DIALOG,
                    AdInterstitialDialog::class.java,
                    view,
                    it.md
                ) { f: AdInterstitialDialog? ->
                    onDialogDisplayed(this, f)
                }
            }
        }
    }


    /**
     * This handler does nothing on activity start.
     */
    override fun onActivityStarted(activity: Activity?) {

    }

    companion object {
        private fun createAdConfigHolder(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adType = AdFormat.INTERSTITIAL,
                    adSdk = AdSdk.PREBID,
                    displayActivityClassNameList = emptyList(),
                    mediatorSdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    mediatorName = adNetworkParams.mediatorExtraData.getMediatorName(),
                    playerRequestParams = null
                )
            )
        }

        fun onDialogDisplayed(adapter: PrebidInterstitialAdapter3, dialog: AdInterstitialDialog?) {
            // No event is published when the resolved dialog is null.
            dialog ?: return
            adapter.eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
        }
    }

    override fun setupAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        biddingRequest = BiddingAdRequest(
            adBid = PrebidBidding(adView),
            displayActivityClassNames = getAdConfigHolder()?.getFeaturesParams()
                ?.getDisplayActivityClassNameList(),
            adDataHolder = adController.getAdDataHolder() as PrebidMetaDataExtractor,
            mediatorExtraData = mediatorExtraData,
            bidFloorProvider = null,
            eventBus = eventBus
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // When there are no WebView details in the config, no WebView is attached.
        prebidConfig?.getWebViewDetails()?.let {
            ReflectionUtils3.resolve(
                ReflectionId.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.md
            ) { f: Any? ->
                webViewHandler.attachView(f as WebView)
            }
        }
    }

    fun closeDialog() {
        dialogHelper.release()
    }

    override fun reset() {
        super.reset()
        loadPrebidConfig()
    }

    fun loadPrebidConfig() {
        prebidConfig =
            AdConfigManager.getDefaultInstance().getAdapter(
                AdSdk.PREBID,
                AdFormat.INTERSTITIAL
            ) as PrebidAdNetworkInterstitialConfig
    }
}
