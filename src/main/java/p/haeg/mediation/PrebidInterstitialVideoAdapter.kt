package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * Adapter implementation for handling Prebid Interstitial Video ads.
 *
 * Provides the player configuration and publishes player events for the displayed
 * Prebid interstitial video. It implements the [AdAdapter3] interface.
 *
 * @param adNetworkParams The ad network parameters containing configuration data and loaded ad instance.
 */
internal class PrebidInterstitialVideoAdapter(
    adNetworkParams: AdNetworkParams,
    val reflectionIdParams: ReflectionIdParams,
) : BaseBannerAdNetwork(
    adNetworkParams = adNetworkParams,
    features = AdAdapterWrapper(createFeaturesParams(adNetworkParams, reflectionIdParams)),
    isAdTypeImpression = false
), AdAdapter3 {

    private val playerConfigProvider = PlayerHelper(adNetworkParams)
    private val eventHandler = DisplayHandler(adNetworkParams)

    init {
        // The loaded ad is handed to the base controller while the adapter is still being built,
        // so the result holder is filled before any show or bind callback can use it.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        private fun createFeaturesParams(adNetworkParams: AdNetworkParams, reflectionIdParams: ReflectionIdParams): FeaturesParams {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            val adSdk = AdSdk.PREBID
            // An empty list is passed as displayActivityClassNameList, so bindAd later forwards an
            // empty list as networkErrors.
            val networkErrors = listOf<String>()
            val adFormat = AdFormat.INTERSTITIAL
            val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val adUnitId = adNetworkParams.mediatorExtraData.adUnitId
            // This reads the same mediatorSdk as above; the player params and the feature params
            // therefore always carry the same mediator.
            val mediatorSdk2 = adNetworkParams.mediatorExtraData.mediatorSdk
            val adDataType = AdDataType.VAST
            val playerParams = PlayerParams(
                mediatorSdk = mediatorSdk2,
                adFormat = adFormat,
                adDataType = adDataType,
                scope = adNetworkParams.scope,
                reflectionId = reflectionIdParams.playerReflectionId,
                playerConfigOwner = PlayerConfigOwner.PREBID,
            )
            // The volume adapter shares the player params, so its reflection id is the player
            // reflection id rather than the view reflection id.
            val volumeAdapter = ExoPlayerVolumeAdapter(playerParams)
            return FeaturesParams(
                eventBus = eventBus,
                scope = scope,
                adNetwork = adSdk,
                displayActivityClassNameList = networkErrors,
                adFormat = adFormat,
                finalMediatorSdk = mediatorSdk,
                finalAdUnitId = adUnitId,
                volumeAdapter = volumeAdapter
            )
        }

        private fun notifyVideoReady(
            adapter: PrebidInterstitialVideoAdapter,
            prebidConfig: RefGenericConfigAdNetworksDetails,
            interstitialVideo: InterstitialVideo?
        ) {
            // A null resolution publishes nothing, so listeners never get player data without a
            // video instance.
            interstitialVideo ?: return
            // Player data is published before the dialog-displayed event, and both carry the same
            // InterstitialVideo instance; listeners may rely on that order.
            adapter.eventBus.publish(
                eventType = AdEvent.ON_AD_PLAYER_DATA_READY,
                data = interstitialVideo,
            )
            adapter.eventBus.publish(
                eventType = AdEvent.ON_AD_DIALOG_DISPLAYED,
                data = interstitialVideo
            )
        }
    }

    /**
     * Retrieves the player configuration for the Prebid video player.
     *
     * This method delegates to the [PlayerHelper] to obtain the appropriate
     * player configuration based on the specified ad data type and owner.
     *
     * @param adDataType The type of ad data being processed.
     * @param playerConfigOwner The owner of the player configuration.
     * @return The player configuration instance for the specified parameters.
     */
    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    /**
     * Gets the ad network configuration.
     *
     * This method returns the ad network configuration provided by the player helper.
     *
     * @return The ad network configuration details.
     */
    override fun getAdConfig(): AdNetworkConfig {
        return playerConfigProvider.getAdConfig()
    }

    /**
     * Handles ad displaying when the ad view becomes visible to the user.
     *
     * Reports the view, publishes the display event and, when the Prebid video class is
     * available, resolves the [InterstitialVideo] to publish the player events.
     */
    override fun onAdShown(view: Any) {
        reportViewed(adResultHolder.adData.viewData)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, view)

        // The class check comes before any use of InterstitialVideo, so the adapter still reports
        // the view when the Prebid rendering module is absent.
        if (AdUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            // Without ad network details only the player lookup is skipped; the view report and
            // the display event above have already been sent.
            val prebidConfig = getAdConfig().details ?: return
            resolveViewWithCallback(
                viewId = reflectionIdParams.reflectionId,
                expectedClass = InterstitialVideo::class.java,
                banner = view,
                md = prebidConfig.vastMD
            ) { interstitialVideo ->
                notifyVideoReady(this, prebidConfig, interstitialVideo)
            }
        }
    }

    /**
     * Sets up the blocking result with the in-app bidding data when bidding data is available.
     */
    override fun bindAd(adView: Any, mediatorExtraData: MediatorExtraData) {
        val bidding = adResultHolder.inAppBidding
        // When there is no in-app bidding data, blockingResult is set to null rather than left at
        // an earlier value.
        blockingResult = bidding?.let {
            InAppBiddingData(
                inAppBidding = it,
                networkErrors = adAdapterWrapper?.featuresParams?.displayActivityClassNameList,
                extractor = adResultHolder.metaDataExtractor as PrebidMetaDataExtractor,
                mediatorData = mediatorExtraData,
                adDataType = AdType.INTERSTITIAL_VAST,
                eventBus = eventBus,
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        //intentionally left empty
    }

    /**
     * Cleans up player resources.
     */
    override fun onHide() {
        // The base hide logic runs first, and only the player config provider is released here;
        // the display handler stays alive until release().
        super.onHide()
        cleanupPlayer()
    }

    /**
     * Releases the resources of the display event handler.
     */
    fun cleanupDisplay() {
        eventHandler.release()
    }

    /**
     * Releases the resources of the player config provider.
     */
    fun cleanupPlayer() {
        playerConfigProvider.release()
    }

    /**
     * Releases the adapter and cleans up the display components.
     */
    override fun release() {
        // The display handler is freed only on release, after the base release has run.
        super.release()
        cleanupDisplay()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any) {
        super.onAdLoaded(adNetworkView)
        // The WebView lookup runs only when webViewDetails are configured; when they are missing,
        // loading goes no further than the base behaviour.
        getAdConfig().webViewDetails?.let {
            val webViewController = adBlockController
            resolveViewWithCallback(
                viewId = reflectionIdParams.reflectionIdForWebView,
                expectedClass = WebView::class.java,
                banner = adNetworkView,
                md = it.vastMD
            ) { view ->
                webViewController.attachView(view as WebView)
            }
        }
    }

}
