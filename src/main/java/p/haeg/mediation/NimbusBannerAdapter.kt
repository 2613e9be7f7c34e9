package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

@Suppress("UNUSED")
internal class NimbusBannerAdapter(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            mediationSdk = AdSdk.NIMBUS,
            displayActivityClassNameList = emptyList(),
            adFormat = AdFormat.BANNER,
            wrapperSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            wrapperUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            null
        )
    ),
    false
) {

    init {
        // Runs during construction so the loaded ad is bound before the session id is copied
        // below.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
        renderer.adSessionId = adNetworkParams.adController?.adSessionId
    }

    override fun onViewReady(view: Any?) {
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // With no in-app bidding data the adapter is left null, so nothing is tracked.
        adAdapter = adNetworkParams.inAppBidding?.let {
            BiddingTracker(
                inAppBidding = it,
                metaDataExtractor = adNetworkParams.adController as NimbusMetaDataExtractor,
                mediatorExtraData = mediatorExtraData,
                adFormat = AdType.NATIVE_BANNER_AD,
                eventBus = eventBus,
            )
        }
    }

    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adNetworkView: Any?) {
        // Without bidding data neither the load callback nor the WebView lookup runs.
        if (adNetworkParams.inAppBidding == null) {
            return
        } else {
            super.onAdLoaded(adNetworkParams.inAppBidding)
        }
        // Searches the mapped response for a WebView and hands the first match to the block
        // controller.
        ReflectionUtils3.resolve(
            targetClassToCast = WebView::class.java,
            classFromWhichToExtract = NimbusResponseMapper.map(adNetworkParams),
            md = 10,
            onResolved = { webView -> adBlockController.attachView(webView) }
        )
    }
}
