/*
 * Tracks a Chartboost interstitial. The loaded ad is handed on at construction, and bindAd builds
 * a VastAdInstance as the tracker. On load and again on display, a web view extraction is
 * scheduled on the close tracker. The two listed activities are the ones watched as the ad's
 * display.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Chartboost interstitial handler for markup that is neither JSON nor VAST: the ad is checked
 * through the WebView found in the ad and in its activity.
 */
class ChartboostInterstitialDefault(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.CHARTBOOST,
            displayActivityClassNameList = listOf(
                "com.chartboost.sdk.view.CBImpressionActivity",
                "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"
            ),
            presentationAdFormat = AdFormat.INTERSTITIAL,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId
        )
    ),
    false
) {

    /**
     * This is null when the Chartboost interstitial config is not a VastAdController, and the
     * extraction depth then falls back to 0.
     */
    private val interstitialConfig =
        AdConfigManager.getDefaultInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL) as? VastAdController

    init {
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * The tracker reads the data the factory's extractor already found; without the ad or its
     * mediator data none is built.
     */
    override fun bindAd(viewRef: Any?, data: MediatorExtraData?) {
        if (viewRef == null || data == null) return
        // The content type is left UNKNOWN, and the controller is passed only when it is an
        // AdDataExtractor; otherwise null is passed.
        adAdapter = VastAdInstance(
            viewRef,
            activityClassNames,
            data,
            AdType.UNKNOWN,
            adNetworkParams.adController as? AdDataExtractor<*>,
            eventDispatcher
        )
    }

    override fun onAdLoaded(viewRef: Any?) {
        super.onAdLoaded(viewRef)
        // This runs after the base handling, and on load the search starts from the ad object
        // itself.
        extractWebView(viewRef, "onAdLoaded")
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // On display the same search starts from the ad activity, so the web view is looked for
        // from both the ad and its activity, under separate event names.
        extractWebView(activity, "onAdDisplayed")
    }

    private fun extractWebView(from: Any?, event: String) {
        from ?: return
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                adNetworkParams.scope,
                ReflectionId.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW,
                from,
                interstitialConfig?.jsonDetails?.md ?: 0,
                adBlockController,
                ChartboostInterstitialDefault::class.java,
                event
            )
        )
    }
}
