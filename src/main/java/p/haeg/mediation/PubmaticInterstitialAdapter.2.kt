package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

// for pubmatic adapter
class PubmaticInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : BaseBannerAdNetwork(adNetworkParams, createAdapterParams(adNetworkParams), caller = false) {

    companion object AdapterParamsFactory {
        /**
         * The eventBus and scope are passed positionally before the named arguments, so their
         * order must match the FeaturesParams declaration.
         */
        fun createAdapterParams(adNetworkParams: AdNetworkParams): AdConfigInfo {
            val featuresParams = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                adSdk = AdSdk.OPEN_WRAP_DFP,
                displayActivityClassNameList = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkExtrasProvider = adNetworkParams.mediatorExtraData.adUnitId,
                null
            )
            // The config is built in the companion because it is needed as a superclass
            // constructor argument before this instance exists.
            return AdConfigInfo(
                featuresParams
            )
        }
    }

    init {
        setupTracking()
        // Runs during construction, so the base class must already have set up adNetworkParams and
        // its state.
        ifAdViewReady(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)

        // A null adController sets a null session id.
        adSessionTracker.setAdSessionId(adNetworkParams.adController?.adSessionId)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    override fun onAdViewCreated(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // The ad instance is created only when both inputs are present and the controller can
        // extract ad data; otherwise adInstance is left unchanged.
        if (adView != null && mediatorExtraData != null) {
            (adNetworkParams.adController as? AdDataExtractor)?.let {
                adInstance = OpenWrapDfpAd(
                    adView,
                    adConfigInfo?.featuresParams?.displayActivityClassNameList,
                    AdFormat.INTERSTITIAL,
                    mediatorExtraData,
                    it,
                    eventBus
                )
            }
        }
    }

    override fun refresh() {
        super.refresh()
        // Tracking is set up again after each refresh, following the base refresh.
        setupTracking()
    }

    fun setupTracking() {
    }
}
