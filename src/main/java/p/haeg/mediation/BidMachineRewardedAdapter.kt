package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class BidMachineRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    private var bidMachine: AdConfigParser2? = null
    
    /**
     * The BidMachine config is fetched before the view is set up, and again after each reset.
     */
    init {
        loadBidMachine()
        initAdView(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    companion object {

        /**
         * This lives in the companion because it is evaluated in the superclass constructor
         * arguments, before the instance exists.
         */
        fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            val config = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                sdkType = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf(
                    "com.explorestack.iab.mraid.MraidActivity",
                    "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity"
                ),
                adFormat = AdFormat.REWARDED,
                sdkVersionName = adNetworkParams.mediatorExtraData.mediatorSdk,
                requestId = adNetworkParams.mediatorExtraData.requestId
            )
            return AdConfigHolder(config)
        }
    }

    fun dispatchWebViewCall(from: Any?, callbackName: String, resultCallback: (WebView) -> Unit) {
        // A null target schedules nothing.
        if (from == null) return
        val scope = adNetworkParams.scope
        // md falls back to 0 when the config or its wvDetails is absent.
        webViewExtractor.scheduleExtraction(
            WebViewExtractionRequest(
                scope = scope,
                sdkReflectionId = ReflectionId.BID_MACHINE_REWARDED_WV,
                target = from,
                md = bidMachine?.wvDetails?.md ?: 0,
                adController = adController,
                adapterClass = BidMachineInterstitialAdapter::class.java,
                callbackName = callbackName,
                resultCallback = resultCallback
            )
        )
    }

    override fun prepareAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Any missing input, or a controller that is not an AdDataExtractor, leaves
        // bannerAdInstance unchanged.
        val loadedAd = adView ?: return
        val mediatorData = mediatorExtraData ?: return
        val adController = adNetworkParams.adController as? AdDataExtractor ?: return

        bannerAdInstance = BannerAdInstance(
            loadedAd = loadedAd,
            displayActivityClassesRaw = adConfigHolder?.featuresParams?.displayActivityClassNameList,
            adFormat = AdFormat.REWARDED,
            mediatorData = mediatorData,
            adController = adController,
            eventBus = eventBus
        )
    }

    override fun onDisplayed(activity: Activity?) {
        super.onDisplayed(activity)
        // The activity is the extraction target here. The empty callback means only the scheduled
        // extraction matters.
        dispatchWebViewCall(activity, "onAdDisplayed") {}
    }

    override fun onReset() {
        super.onReset()
        loadBidMachine()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        dispatchWebViewCall(adNetworkView, "onAdLoaded") {}
    }

    fun loadBidMachine() {
        // The result is null when no adapter is registered or it is not an AdConfigParser2.
        bidMachine = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? AdConfigParser2
    }

}
