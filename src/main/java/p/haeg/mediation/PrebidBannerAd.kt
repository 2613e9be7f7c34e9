/*
 * Adapts a banner ad won through in-app bidding. At construction it passes the loaded ad to
 * onAdRendered and copies the session id from adController. extractAdData attaches the banner's
 * WebView to the verification session. When the view holds no WebView, it falls back to a
 * reflection lookup built from the player helper's WebView details. Player configs, ad params and
 * release all go through the PlayerConfigManager.
 */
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
): AdNetworkAdapter2(adNetworkParams, createAdUnit(adNetworkParams), false), AdAdapter3 {

    companion object {
        private fun createAdUnit(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.PREBID,
                    displayActivityClassNameList = listOf(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = null,
                )
            )
        }
    }

    /**
     * Declared above init, so it is already built by the time init runs any overrides that use it.
     */
    private val playerHelper = PlayerConfigManager(adNetworkParams)

    init {
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
        adHandler.setAdSessionId(adNetworkParams.adController?.getAdSessionId())
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return playerHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun extractAdData(bannerView: Any?, adContent: String?): Any? {
        // A direct search runs first. The reflection fallback runs only when it finds nothing
        // (also when bannerView is not a ViewGroup) and the helper has WebView details. The banner
        // view is returned unchanged in every case.
        ActivityUtils.findWebView(bannerView as? ViewGroup)?.let {
            verificationSession.attachView(it)
        } ?: run {
            playerHelper.getWebViewDetails()?.let { adConfig ->
                ReflectionUtils3.resolve(
                    ReflectionId.PREBID_GAM_BANNER_JSON_WEBVIEW,
                    WebView::class.java,
                    AdViewResolver.findAdView(adNetworkParams),
                    adConfig.jsonMD
                ) {
                    verificationSession.attachView(it)
                }
            }
        }
        return bannerView
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData) {
        // adWrapper becomes null when the params carry no in-app bidding; the adController cast
        // throws if it is not a PrebidMetaDataExtractor.
        adWrapper = adNetworkParams.inAppBidding?.let {
            BiddingAdRequest(
                bidding = it,
                displayActivityClassNames = null,
                adDataHolder = adNetworkParams.adController as PrebidMetaDataExtractor,
                mediatorExtraData = mediatorExtraData,
                adType = AdType.NATIVE_BANNER_AD,
                eventBus = eventDispatcher
            )
        }
    }

    /**
     * Ignores its argument and returns the bidding wrapper's held data, or null when the wrapper
     * is not a BiddingAdRequest or the data is not a JSONObject.
     */
    override fun toJson(data: Any?) = (adWrapper as? BiddingAdRequest)?.adDataHolder?.data as? JSONObject

    override fun transformAd(adView: Any?): Any? {
        return null
    }

    override fun release() {
        // Base state is released first, then the player helper.
        super.release()
        releaseRenderer()
    }

    override fun getAdParams() = playerHelper.getAdParams()

    fun releaseRenderer() {
        playerHelper.release()
    }
}
