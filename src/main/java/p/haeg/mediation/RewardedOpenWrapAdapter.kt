/*
 * Tracks a rewarded ad loaded through OpenWrap on DFP. The companion builds its feature config,
 * naming the OpenWrap full-screen activity as the display activity. init binds the loaded ad and
 * copies the controller's ad session id onto the renderer. bindAd creates an OpenWrapDfpAd only
 * when the ad, its extra data and a data extractor from the controller are all present.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * OpenWrap (implementation by PubMatic) based rewarded ad.
 */
internal class RewardedOpenWrapAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseBannerAdNetwork(
    adNetworkParams = adNetworkParams,
    configHolder = RequestFactory.createRequest(adNetworkParams),
    false
) {

    init {
        bindAd(
            ad = adNetworkParams.loadedAd,
            data = adNetworkParams.mediatorExtraData,
            adRoot = null,
            adTypeRule = null
        )
        // The session id is null when the controller is absent.
        renderer.adSessionId = adNetworkParams.adController?.adSessionId
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            // A controller that is not an AdDataExtractor leaves adWrapper unchanged.
            val dataExtractor = adNetworkParams.adController as? AdDataExtractor<*>
            dataExtractor?.let {
                adWrapper = OpenWrapDfpAd(
                    subManagerAd = adView,
                    displayActivityClassName = configHolder?.features?.displayActivityClassNameList,
                    adFormat = AdFormat.REWARDED,
                    mediatorExtraData = mediatorExtraData,
                    metaDataExtractor = dataExtractor,
                    eventBus = eventBus,
                )
            }
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    companion object RequestFactory {

        fun createRequest(adNetworkParams: AdNetworkParams): AdConfigHolder {
            // The wrapper SDK and unit id come from the mediator extra data, while the mediation
            // SDK is fixed to OpenWrap DFP.
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    mediationSdk = AdSdk.OPEN_WRAP_DFP,
                    displayActivityClassNameList = listOf(INTER_ACTIVITY),
                    adFormat = AdFormat.REWARDED,
                    wrapperSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    wrapperUnitId = adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }

        private const val INTER_ACTIVITY = "com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"
    }
}
