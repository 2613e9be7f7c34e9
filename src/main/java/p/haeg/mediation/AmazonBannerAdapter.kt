/*
 * Tracks an Amazon banner shown through a mediator, building its features params from the network
 * params with AdSdk.AMAZON and the BANNER format. In init, the Amazon banner config is loaded into
 * a lateinit field before the loaded ad is handled, because bindAd and onAdLoaded read that field.
 * On load, the MRAID WebView inside the network view is found by reflection and attached to the ad
 * block controller.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(featuresParams = adNetworkParams.createFeaturesParams()),
    false
) {

    private lateinit var bannerConfig: AmazonBannerConfig

    init {
        loadBannerConfig()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adAdapter is set to null when the params carry no in-app bidding data.
        this.adAdapter = adNetworkParams.inAppBidding?.let {
            AmazonBiddingAd(it, bannerConfig, mediatorExtraData, eventDispatcher)
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

        val md: Int? = bannerConfig.getWebViewDetails().md
        val controller = adBlockController

        ReflectionUtils3.resolve<WebView>(
            refId = ReflectionId.AMAZON_GAM_BANNER_MRAID_WEBVIEW,
            targetClassToCast = WebView::class.java,
            classFromWhichToExtract = adNetworkView,
            md = md
        ) { adView ->
            controller.attachView(adView)
        }
    }
    fun loadBannerConfig() {
        val globalConfig = AdConfigManager.getDefaultInstance()
        val adapterConfig = globalConfig.getAdapter(AdSdk.AMAZON, AdFormat.BANNER)
        // This is a hard cast, so construction throws if the Amazon banner adapter config is of
        // another type.
        bannerConfig = adapterConfig as AmazonBannerConfig
    }
}

private fun AdNetworkParams.createFeaturesParams(): FeaturesParams {
    return FeaturesParams(
        eventBus = this.eventBus,
        coroutineScope = this.scope,
        adSdk = AdSdk.AMAZON,
        displayActivityClassNameList = emptyList(),
        presentationAdFormat = AdFormat.BANNER,
        mediationSdk= this.mediatorExtraData.mediatorSdk,
        adUnitId = this.mediatorExtraData.adUnitId,
        null

    )
}
