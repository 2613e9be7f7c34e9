package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Prebid banner that finds its WebView by reflection and hands it to the WebView handler after
 * load.
 */
class PrebidReflectionBannerAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionParams: ReflectionIdParams,
) : BaseBannerAdNetwork(
    adNetworkParams = adNetworkParams,
    adConfigHolder = AdConfigHolder(
        adFeaturesParams = FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            sdkName = AdSdk.PREBID,
            dfpDisplayActivityClassNames = emptyList(),
            adFormat = AdFormat.BANNER,
            mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            mode = adNetworkParams.mediatorExtraData.mode,
            playerVolumeProvider = null
        )
    ), sdkInformationProvider = false
), AdAdapter3 {

    private val playerConfigProvider = PlayerConfigManager(adNetworkParams)

    init {
        handleLoadedAd(
            loadedAd = adNetworkParams.loadedAd,
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            inAppBidding = null,
            dataEnricher = DataEnricher()
        )
    }

    override fun getPlayerDataProvider(): AdNetworkConfig {
        return playerConfigProvider.getPlayerDataProvider()
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner) =
        playerConfigProvider.getPlayerConfig(
            adDataType = adDataType,
            playerConfigOwner = playerConfigOwner
        )

    override fun setupBidding(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // With no in-app bidding object, adAdapter is set to null.
        adAdapter = getAdNetworkParams().inAppBidding?.let {
            BiddingAdRequest(
                adAdapter = it,
                mediaView = null,
                adExtractor = PrebidExtraIdResolver(getAdNetworkParams()),
                mediatorExtraData = mediatorExtraData,
                adType = null,
                renderer = getEventBus()
            )
        }
    }

    override fun onAdStart() {
        super.onAdStart()
        // The player config is released when the ad starts, after the base start handling.
        releasePlayer()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView = adNetworkView)
        // The WebView lookup runs only when the player provider supplies generic details, which
        // hold the reflection md.
        getPlayerDataProvider().getGenericDetails()?.let { details ->
            val handler = webViewHandler
            ReflectionUtils3.resolve(
                refId = reflectionParams.reflectionId,
                targetClassToCast = WebView::class.java,
                classFromWhichToExtract = adNetworkView,
                md = details.md,
            ) {
                handler.attachView(it as WebView)
            }
        }
    }

    fun releasePlayer() {
        playerConfigProvider.release()
    }
}
