/*
 * Banner adapter for PREBID built on the base banner network. Construction handles the loaded ad
 * result with a data enricher and passes the controller's session id to the renderer. Player and
 * web-view settings come from a PlayerConfigManager built from the same params. After loading, the
 * banner's MRAID WebView is resolved by reflection with the configured metadata and attached to
 * the ad block controller. release frees the base first, then the config manager.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            listOf(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            null
        ),
    ),
    false
), AdAdapter3 {

    val provider = PlayerConfigManager(adNetworkParams)

    init {
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, DataEnricher())
        // With no controller set, the renderer receives a null session id.
        renderer.setAdSessionId(adNetworkParams.adController?.getAdSessionId())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ) = provider.getPlayerConfig(adDataType, playerConfigOwner)

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData) {
        // Without in-app bidding data adAdapter becomes null; otherwise the controller must be a
        // PrebidMetaDataExtractor for the cast to succeed.
        adAdapter = adNetworkParams.inAppBidding?.let { ad ->
            BiddingAdRequest(
                ad,
                null,
                adNetworkParams.adController as PrebidMetaDataExtractor,
                mediatorExtraData,
                null,
                eventDispatcher
            )
        }
    }

    override fun release() {
        super.release()
        // Releases the player helper after the base release.
        releaseProvider()
    }

    fun getConfigDetails() = provider.getWebViewDetails()

    override fun getAdParams() = provider.getAdParams()


    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Nothing is resolved when no web-view details are configured.
        getConfigDetails()?.let { details ->
            ReflectionUtils3.resolve(
                ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                details.md,
                adBlockController::attachView
            )
        }
    }

    private fun releaseProvider() {
        provider.release()
    }

}
