/*
 * Tracks a loaded Nimbus banner. Construction binds the loaded ad at once. bindAd builds a bidding
 * request only when in-app bidding data is present. onAdLoaded then reflectively resolves a
 * WebView from the mapped response and hands it to the ad-block controller. Verification never
 * waits for this network.
 */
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
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.NIMBUS,
            displayActivityClassNameList = emptyList(),
            presentationAdFormat = AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            playerMuter = null
        )
    ),
    false
) {

    init {
        // Runs during construction so the loaded ad is bound before any callback.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adAdapter becomes null when inAppBidding is absent; extra data passed in wins over the
        // constructor's when it is non-null.
        adAdapter = adNetworkParams.inAppBidding?.let {
            BiddingAdRequest(
                bidding = it,
                displayActivityClassNames = activityClassNames,
                adDataHolder = adNetworkParams.adController,
                mediatorExtraData = mediatorExtraData ?: adNetworkParams.mediatorExtraData,
                adType = AdType.NATIVE_BANNER_AD,
                eventBus = eventDispatcher,
            )
        }
    }

    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adNetworkView: Any?) {
        // Without bidding data both the base load handling and the WebView lookup are skipped.
        if (adNetworkParams.inAppBidding == null) {
            return
        } else {
            // The base receives the bidding object, not the ad view passed in.
            super.onAdLoaded(adNetworkParams.inAppBidding)
        }
        ReflectionUtils3.resolve(
            targetClassToCast = WebView::class.java,
            classFromWhichToExtract = NimbusResponseMapper.map(adNetworkParams),
            md = 10,
            onResolved = { webView -> adBlockController.attachView(webView) }
        )
    }
}
