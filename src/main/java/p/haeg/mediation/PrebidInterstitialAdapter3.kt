/*
 * Interstitial adapter for Prebid rendering ads. After load it finds the MRAID WebView by
 * reflection and attaches it to adBlockController. After show it finds the AdInterstitialDialog by
 * reflection and publishes it as ON_AD_DIALOG_DISPLAYED. Both lookups use details from an
 * InterstitialJsonConfig, which is fetched from AdConfigManager in init and fetched again on each
 * onResume. When the ad becomes visible, the display handler is cleared.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

internal class PrebidInterstitialAdapter3(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(
        adNetworkParams,
        createAdConfigHolder(adNetworkParams),
        false
    ) {

    private var prebidConfig: InterstitialJsonConfig? = null

    init {
        // Runs before handleAdResult, so prebidConfig is already set if that call leads into
        // onAdLoaded or onAdShown, which read it.
        loadPrebidConfig()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdVisible() {
        super.onAdVisible()
        closeDialog()
    }


    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
        // AdInterstitialDialog is only referenced when that class is present at runtime. If the
        // config has no interstitial details, nothing is resolved.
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


    override fun onAdActivityDisplayed(activity: Activity) {

    }

    companion object {
        private fun createAdConfigHolder(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    adSdk = AdSdk.PREBID,
                    displayActivityClassNameList = emptyList(),
                    mediationSdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }

        fun onDialogDisplayed(adapter: PrebidInterstitialAdapter3, dialog: AdInterstitialDialog?) {
            // A null lookup result is ignored, so no event is published for it.
            dialog ?: return
            adapter.eventDispatcher.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
        }
    }

    /**
     * The cast requires the controller on adNetworkParams to be a PrebidMetaDataExtractor. adType
     * is left null.
     */
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData) {
        adAdapter = BiddingAdRequest(
            bidding = PrebidBidding(adView),
            displayActivityClassNames = activityClassNames,
            adDataHolder = adNetworkParams.adController as PrebidMetaDataExtractor,
            mediatorExtraData = mediatorExtraData,
            adType = null,
            eventBus = eventDispatcher
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // it.md is the configured value handed to the reflective lookup, and the callback casts
        // the found object to WebView before attaching it.
        prebidConfig?.getWebViewDetails()?.let {
            ReflectionUtils3.resolve(
                ReflectionId.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.md
            ) { f: Any? ->
                adBlockController.attachView(f as WebView)
            }
        }
    }

    fun closeDialog() {
        clearDisplayHandler()
    }

    override fun onResume() {
        super.onResume()
        loadPrebidConfig()
    }

    fun loadPrebidConfig() {
        prebidConfig =
            AdConfigManager.getDefaultInstance().getAdapter(
                AdSdk.PREBID,
                AdFormat.INTERSTITIAL
            ) as InterstitialJsonConfig
    }
}
