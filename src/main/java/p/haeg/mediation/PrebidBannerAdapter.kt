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
    useCache = false
), AdAdapter {

    val provider = PlayerHelper(adNetworkParams)

    init {
        // Metadata extraction is set up before the session id is copied from the controller, which
        // may be null.
        setup(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, DataEnricher())
        adNetworkView.setAdSessionId(adNetworkParams.adController?.getAdSessionId())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ) = provider.getPlayerConfig(adDataType, playerConfigOwner)

    override fun bindMediatorData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without in-app bidding the request is cleared to null; otherwise the controller must be
        // a PrebidMetaDataExtractor or the cast throws.
        biddingRequest = adNetworkParams.inAppBidding?.let { ad ->
            BiddingAdRequest(
                ad,
                null,
                adNetworkParams.adController as PrebidMetaDataExtractor,
                mediatorExtraData,
                null,
                eventBus
            )
        }
    }

    override fun refresh() {
        super.refresh()
        // Releases the player helper after the base refresh.
        releaseProvider()
    }

    override fun getConfigDetails(): NetworkConfig = provider.getConfigDetails()


    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The MRAID WebView is fetched only when the network config has a WebView entry; it is
        // handed to the controller as a view to attach.
        getConfigDetails().getWebViewConfig()?.let { details ->
            ReflectionUtils3.resolve(
                ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                details.md,
                adController::attachView
            )
        }
    }

    private fun releaseProvider() {
        provider.release()
    }

}
