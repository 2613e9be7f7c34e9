/*
 * Routes an OpenWrap (DFP) interstitial. OpenWrapDfpInterstitialAdapter wraps the loaded ad in an
 * AdDataRequest, stores it on the params as adController, and picks InterstitialAdapter2 for VAST
 * or PubmaticInterstitialAdapter otherwise. PubmaticInterstitialAdapter builds its config in its
 * companion, handles the ad result during construction, and binds an OpenWrapDfpAd tracker once a
 * view and extras arrive. That tracker uses the same adController as its data extractor.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * OpenWrap interstitial entry: the loaded ad is used as it is, and its handler is picked by the
 * type of data the request reads from it, as for OpenWrap banners.
 */
class OpenWrapDfpInterstitialAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    /**
     * The request is registered on the params before the data type is read, so the handler built
     * here finds it there.
     */
    override fun createAdapter(): AdNetworkHandler {
        // The request gets a new weak reference to the loaded ad, so it does not keep the ad
        // alive.
        val adDataRequest = AdDataRequest(AdFormat.INTERSTITIAL).apply {
            setAdReference(WeakReference(adNetworkParams.loadedAd))
            adNetworkParams.adController = this
        }
        // Any type other than VAST goes to the PubMatic web view handler, including UNKNOWN when
        // nothing was read.
        return when (adDataRequest.getAdDataType()) {
            AdDataType.VAST -> InterstitialAdapter2(adNetworkParams)
            else -> PubmaticInterstitialAdapter(adNetworkParams)
        }
    }

    /**
     * The loaded ad itself, with no unwrapping.
     */
    override fun getAdObject(): Any? = adNetworkParams.loadedAd

    override fun createHandle(): Nothing? = null
}

/**
 * Handler of the OpenWrap interstitials that are not VAST: the ad's markup is watched in its web
 * view, with the PubMatic full-screen activity listed for display.
 */
class PubmaticInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : BaseBannerAdNetwork(adNetworkParams, createAdapterParams(adNetworkParams), false) {

    companion object AdapterParamsFactory {
        /**
         * The config is built in the companion because it is needed as a superclass constructor
         * argument before this instance exists.
         */
        fun createAdapterParams(adNetworkParams: AdNetworkParams): AdConfigHolder {
            // The SDK is fixed to OPEN_WRAP_DFP, while the mediation SDK and ad unit come from the
            // mediator's extras. The single listed activity is the PubMatic full-screen activity
            // that shows the markup.
            val featuresParams = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                adSdk = AdSdk.OPEN_WRAP_DFP,
                displayActivityClassNameList = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                null
            )
            return AdConfigHolder(featuresParams)
        }
    }

    init {
        // Runs during construction, so the base class must already have set up adNetworkParams and
        // its state.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
        // A null adController sets a null session id.
        renderer.setAdSessionId(adNetworkParams.adController?.adSessionId)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // The tracker is created only when both inputs are present and the controller can extract
        // ad data; otherwise adAdapter is left unchanged.
        if (adView != null && mediatorExtraData != null) {
            @Suppress("UNCHECKED_CAST")
            (adNetworkParams.adController as? AdDataExtractor<Any>)?.let {
                // The tracker gets the activity list through features, which may be null, and
                // shares eventDispatcher with this handler.
                adAdapter = OpenWrapDfpAd(
                    adView,
                    features?.featuresParams?.displayActivityClassNameList,
                    AdFormat.INTERSTITIAL,
                    mediatorExtraData,
                    it,
                    eventDispatcher
                )
            }
        }
    }
}
