/*
 * Tracks a Prebid banner. Construction loads the Prebid banner config and binds the loaded ad.
 * bindAd wraps the ad view in a bidding request backed by the controller's Prebid extractor. When
 * the ad loads, any WebView details in the config drive a reflective search for the MRAID WebView,
 * which goes to the ad-block controller. onReload refreshes the config.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import android.webkit.WebView

internal class PrebidBannerAdapter2(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            presentationAdFormat = AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            null
        )
    ),
    false
) {

    private var config: BannerConfig3? = null

    init {
        // Runs before the ad is bound. The non-null cast throws if the manager returns null or a
        // type other than BannerConfig3.
        loadConfig()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData) {
        // The cast on adController throws ClassCastException unless it is a
        // PrebidMetaDataExtractor.
        adAdapter = BiddingAdRequest(
            bidding = PrebidBidding(adView),
            displayActivityClassNames = null,
            adDataHolder = adNetworkParams.adController as PrebidMetaDataExtractor,
            mediatorExtraData = mediatorExtraData,
            adType = null,
            eventBus = eventDispatcher
        )
    }

    fun onReload() {
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // With no config, or no WebView details in it, the WebView search is skipped.
        config?.webViewDetails?.let {adConfigDetails ->
            ReflectionUtils3.resolve(
                ReflectionId.PREBID_BANNER_MRAID_WEBVIEW,
                targetClassToCast = WebView::class.java,
                classFromWhichToExtract = adNetworkView,
                md = adConfigDetails.md,
                onResolved = { webView -> adBlockController.attachView(webView) }
            )
        }
    }

    fun loadConfig() {
        config = AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.PREBID,
            AdFormat.BANNER
        ) as BannerConfig3
    }
}
