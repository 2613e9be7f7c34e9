/*
 * Adapts a BidMachine interstitial to the banner-network base class. The companion builds the
 * feature config that the base constructor receives. Init reads the interstitial config and then
 * handles the ad that was passed in already loaded. bindAd wraps the ad view in a
 * BannerAdInstance. When the ad loads or its activity is shown, runWithWebView schedules a WebView
 * extraction on the close tracker. On load, the ad is reported as not verified if no WebView was
 * found. adNetworkConfig is shared state that refresh re-reads.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BidMachineInterstitialAdapter(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    createAdapterConfig(adNetworkParams),
    false
) {

    /**
     * Holds the parsed BidMachine interstitial config; its wv.md value is sent with every
     * extraction request.
     */
    var adNetworkConfig: AdConfigParser2? = null

    init {
        // The config is loaded first, so adNetworkConfig is already set when handleAdResult runs
        // on the preloaded ad.
        loadAdNetworkConfig()
        handleAdResult(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData, null
        )
    }

    companion object Factory {
        /**
         * This runs before any instance exists, because its result is a superclass constructor
         * argument. It lists the BidMachine activity class names that are later handed to
         * BannerAdInstance.
         */
        fun createAdapterConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf(
                    "com.explorestack.iab.mraid.MraidActivity",
                    "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity",
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                null,
            )
            return AdConfigHolder(featuresParams)
        }
    }

    fun runWithWebView(from: Any?, callTag: String, action: (WebView?) -> Unit) {
        // A null source schedules nothing, so the action never runs and no not-verified report can
        // follow.
        if (from == null) return
        // md falls back to 0 when no config was parsed. The callback passes the found WebView, or
        // null, on to the action.
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.BID_MACHINE_INTERSTITIAL_WV,
                from = from,
                md = adNetworkConfig?.wv?.md ?: 0,
                jsWrapperFlow = adBlockController,
                adNetworkClass = this::class.java,
                functionName = callTag
            ) { webView -> action(webView) }
        )
    }

    override fun bindAd(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?,
    ) {
        if (adView == null || mediatorExtraData == null) {
            return
        }
        val networkSdk = adNetworkParams
        val adDataExtractor = networkSdk.adController
        // Only an AdDataExtractor controller can back the instance; otherwise adAdapter keeps its
        // previous value.
        if (adDataExtractor !is AdDataExtractor<*>) {
            return
        }
        val baseAdController = features
        this.adAdapter = BannerAdInstance(
            adView,
            baseAdController?.featuresParams?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            adDataExtractor,
            eventDispatcher
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The action is empty, so this call only schedules the extraction for the display moment.
        runWithWebView(activity, "onAdDisplayed") { }
    }

    fun refresh() {
        loadAdNetworkConfig()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        runWithWebView(adObject, "onAdLoaded") { webView ->
            if (webView == null) {
                // No WebView was found at load time, so the ad is reported as not verified with
                // reason AD_VALIDATED_ON_DISPLAY.
                adNetworkParams.eventsBridge?.onAdNotVerified(
                    adNetworkParams.mediatorExtraData.getAdObjectIfAlive(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.BID_MACHINE,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    adNetworkParams.publisherEvents
                )
            }
        }
    }

    fun loadAdNetworkConfig() {
        // The as? cast leaves adNetworkConfig null when the registered adapter config is missing
        // or of another type.
        adNetworkConfig = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? AdConfigParser2
    }

}
