/*
 * Rewarded-format adapter that wraps an already loaded ad in a BannerAdInstance and schedules
 * extraction of its WebView when the ad loads and when its activity is displayed. The companion
 * builds the static config, listing the full-screen activity class names this format is shown in.
 * Construction fetches the format's config parser before handleAdResult runs with the loaded ad;
 * onReset fetches it again.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class BidMachineRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    /**
     * Declared above the init block, so its null initializer runs before loadBidMachine assigns
     * it, not after. It stays null when no parser of this type is registered.
     */
    private var bidMachine: AdConfigParser2? = null
    
    init {
        loadBidMachine()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            val config = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf(
                    "com.explorestack.iab.mraid.MraidActivity",
                    "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity"
                ),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId
            )
            return AdConfigHolder(config)
        }
    }

    /**
     * A null source schedules nothing, and a missing parser sends 0 as md. Both callers here
     * ignore the WebView result.
     */
    fun dispatchWebViewCall(from: Any?, callbackName: String, resultCallback: (WebView?) -> Unit) {
        if (from == null) return
        val scope = adNetworkParams.scope
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                coroutineScope = scope,
                reflectionId = ReflectionId.BID_MACHINE_REWARDED_WV,
                from = from,
                md = bidMachine?.wv?.md ?: 0,
                jsWrapperFlow = adBlockController,
                adNetworkClass = BidMachineInterstitialAdapter::class.java,
                functionName = callbackName,
                resultCallback = resultCallback
            )
        )
    }

    /**
     * adAdapter is left unchanged if the view, the mediator data or an AdDataExtractor controller
     * is missing.
     */
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val loadedAd = adView ?: return
        val mediatorData = mediatorExtraData ?: return
        val adController = adNetworkParams.adController as? AdDataExtractor<*> ?: return

        adAdapter = BannerAdInstance(
            adObject = loadedAd,
            classNameList = activityClassNames,
            adFormat = AdFormat.REWARDED,
            mediatorExtraData = mediatorData,
            adHandler = adController,
            eventBus = eventDispatcher
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        dispatchWebViewCall(activity, "onAdDisplayed") {}
    }

    fun onReset() {
        loadBidMachine()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        dispatchWebViewCall(adNetworkView, "onAdLoaded") {}
    }

    fun loadBidMachine() {
        bidMachine = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? AdConfigParser2
    }

}
