package p.haeg.mediation

import android.view.ViewGroup
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

@Suppress("unused")
class PrebidBannerAd(
    adNetworkParams: AdNetworkParams,
): AdNetworkAdapter2(adNetworkParams, createAdUnit(adNetworkParams), isAdNetworkExposedToApplication = false), AdAdapter3 {

    companion object {
        private fun createAdUnit(adNetworkParams: AdNetworkParams): AdAdapterWrapper {
            return AdAdapterWrapper(
                AdUnitConfig(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adNetwork = AdSdk.PREBID,
                    adActivities = listOf(),
                    adFormat = AdFormat.BANNER,
                    mediatorSdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    mediatorName = adNetworkParams.mediatorExtraData.getNameSpace(),
                    playerAdapter = null,
                )
            )
        }
    }

    private val playerHelper = PlayerConfigManager(adNetworkParams)

    init {
        initialize(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
        // Session id from the controller is attached to the view right after initialization.
        adView.setAdSessionId(adNetworkParams.adController?.getSessionId())
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return playerHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun renderBanner(bannerView: Any?, adContent: String?): Any? {
        // Attaches a WebView found directly in the banner; otherwise searches by JSON config from
        // the located ad view.
        findWebView(bannerView as? ViewGroup)?.let {
            adController.attachView(it)
        } ?: run {
            getAdParams().genericConfigDetails?.let { adConfig ->
                findObjectByJsonConfig(
                    ReflectionId.PREBID_GAM_BANNER_JSON_WEBVIEW,
                    WebView::class.java,
                    AdViewLocator.locate(params),
                    adConfig.jsonMD
                ) {
                    adController.attachView(it)
                }
            }
        }
        // The banner is returned unchanged whichever way the WebView was found.
        return bannerView
    }

    override fun initBidding(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Bidding is set only when in-app bidding is present; the controller must be a
        // PrebidMetaDataExtractor or the cast throws.
        biddingRequest = params.inAppBidding?.let {
            BiddingAdRequest(
                bidding = it,
                adInstance = null,
                adController = params.adController as PrebidMetaDataExtractor,
                mediatorExtraData = mediatorExtraData,
                adType = AdType.NATIVE_BANNER_AD,
                logger = eventBus
            )
        }
    }

    /**
     * Null when the controller's data is not a JSONObject.
     */
    override fun getBidData(data: Any) = biddingRequest.adController?.data as? JSONObject

    override fun getBannerView(adView: Any?): Any? {
        return null
    }

    /**
     * Renderer resources are freed after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseRenderer()
    }

    override fun getAdParams() = playerHelper.getAdParams()

    fun releaseRenderer() {
        playerHelper.release()
    }
}
