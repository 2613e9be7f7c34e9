/*
 * Adapts Prebid interstitial VAST ads onto the banner network base, with a feature wrapper that
 * watches the GMS AdActivity, and does not initialize the ad network itself. On construction it
 * handles the already-loaded ad and gives the controller's data to the renderer. Player and
 * network config are delegated to PlayerConfigManager. bindAd builds a bidding request only when
 * in-app bidding data exists, and onAdLoaded attaches the ad's WebView to the ad block controller.
 * onDestroyAd releases the player helper after the base cleanup.
 */
package p.haeg.mediation

import android.webkit.WebView

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidInterstitialAdapter2(
    private val adNetworkParams: AdNetworkParams
) : BaseBannerAdNetwork(
    adNetworkParams,
    adapterWrapper = AdAdapterWrapper(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
            supportedAdFormat = AdFormat.INTERSTITIAL,
            mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            null
        )
    ),
    initAdNetwork = false
), AdAdapter {
    private val playerHelper = PlayerConfigManager(adNetworkParams)

    init {
        // Runs at construction because the ad reaches this adapter already loaded.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
        renderer.setAdData(adNetworkParams.adController?.data)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return playerHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdShown(adNetworkView: Any?) = onAdDisplayed(adNetworkView)

    override fun bindAd(adView: Any?, mediatorData: MediatorExtraData?) {
        // adAdapter stays null without in-app bidding data; adController must be a
        // PrebidMetaDataExtractor, or the cast throws ClassCastException.
        adAdapter = adNetworkParams.inAppBidding?.let {
            BiddingAdRequest(
                it,
                adapterWrapper?.features?.displayActivityClassNameList,
                adNetworkParams.adController as PrebidMetaDataExtractor,
                mediatorData,
                AdType.INTERSTITIAL_VAST,
                eventBus
            )
        }
    }

    override fun getAdNetworkConfig(): AdParams = playerHelper.getAdNetworkConfig()

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adNetworkView: Any?) {
        // The base receives the view resolved from adNetworkParams, while bindView below still
        // searches the raw adNetworkView.
        super.onAdLoaded(AdViewResolver.resolveAdView(adNetworkParams))
        // Binding is skipped when the config has no generic details.
        getAdNetworkConfig().genericConfigDetails?.let { refGenericConfigAdNetworksDetails ->
            bindView(
                ReflectionId.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                refGenericConfigAdNetworksDetails.vastMD
            ) { webView ->
                adBlockController.attachView(webView)
            }
        }
    }


    fun releasePlayer() {
        playerHelper.release()
    }

    override fun onDestroyAd() {
        // Base cleanup runs before the player config is released.
        super.onDestroyAd()
        releasePlayer()
    }
}
