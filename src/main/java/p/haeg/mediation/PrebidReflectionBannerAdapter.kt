/*
 * Banner adapter for Prebid ads that reaches into the ad's view by reflection to find its WebView.
 * Ad params and player config are delegated to a PlayerConfigManager. Once the ad loads, the
 * WebView found through the configured reflection id and metadata is handed to the ad block
 * controller. Loaded ads are handled with a DataEnricher, and the bidding request uses the in-app
 * bidding object from the params.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidReflectionBannerAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionParams: ReflectionIdParams,
) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        featuresParams = FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            presentationAdFormat = AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            playerMuter = null
        )
    ), false
), AdAdapter3 {

    /**
     * Declared before the init block, so it is ready for any use during handleAdResult.
     */
    private val playerConfigProvider = PlayerConfigManager(adNetworkParams)

    init {
        // Unlike the other Prebid banner adapter, results here go through a DataEnricher.
        handleAdResult(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            DataEnricher()
        )
    }

    fun getPlayerDataProvider(): RefGenericConfigAdNetworksDetails? {
        return playerConfigProvider.getWebViewDetails()
    }

    override fun getAdParams() = playerConfigProvider.getAdParams()

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner) =
        playerConfigProvider.getPlayerConfig(
            adDataType = adDataType,
            playerConfigOwner = playerConfigOwner
        )

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData) {
        // Without an in-app bidding object, adAdapter becomes null.
        adAdapter = adNetworkParams.inAppBidding?.let {
            BiddingAdRequest(
                bidding = it,
                displayActivityClassNames = null,
                adDataHolder = PrebidExtraIdResolver(adNetworkParams),
                mediatorExtraData = mediatorExtraData,
                adType = null,
                eventBus = eventDispatcher
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Player config state is released each time the adapter starts, after the base class's own
        // start work.
        releasePlayer()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The WebView search only happens when WebView details are configured; their md value
        // steers the reflection lookup.
        getPlayerDataProvider()?.let { details ->
            val handler = adBlockController
            ReflectionUtils3.resolve(
                refId = reflectionParams.reflectionId,
                targetClassToCast = WebView::class.java,
                classFromWhichToExtract = adNetworkView,
                md = details.md,
            ) {
                // The resolved object is cast unchecked, so anything other than a WebView throws
                // here.
                handler.attachView(it as WebView)
            }
        }
    }

    fun releasePlayer() {
        playerConfigProvider.release()
    }
}
