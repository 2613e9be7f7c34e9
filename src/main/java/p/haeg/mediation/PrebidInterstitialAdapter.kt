/*
 * Handles Prebid interstitial ads as a banner-style ad network. Construction builds an
 * AdConfigHolder for PREBID interstitials with the mediator's SDK and placement, then calls init
 * with the loaded ad and a DataEnricher. On display it publishes ON_AD_DISPLAYED and, when the
 * Prebid dialog class and a dialog config exist, resolves the AdInterstitialDialog and publishes
 * ON_AD_DIALOG_DISPLAYED. On load it resolves a WebView for webViewHandler. releaseAdResources
 * releases the PlayerConfigManager, and destroyAd clears the DataRecorder.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: ReflectionIdParams,
) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigHolder(
        AdConfigParams(
            adNetworkParams.eventBus,
            adNetworkParams.coroutineScope,
            AdSdk.PREBID,
            emptyList(),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placementName,
            null
        )
    ),
    false
), PlayerConfigProvider {

    private val playerConfigs = PlayerConfigManager(adNetworkParams)
    private val dataRecorder = DataRecorder(adNetworkParams)

    /**
     * Runs after the property initializers above, so playerConfigs and dataRecorder already exist
     * when init is called.
     */
    init {
        init(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            DataEnricher()
        )
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner) = playerConfigs.getPlayerConfig(adDataType, playerConfigOwner)

    override fun getAdConfig(): PlayerAdConfig = playerConfigs.getAdConfig()

    override fun destroyAd() {
        super.destroyAd()
        resetDataRecorder()
    }

    override fun onActivityReady(activity: Activity) {}

    override fun releaseAdResources() {
        super.releaseAdResources()
        releasePlayerConfigs()
    }

    override fun setMediatorData(adView: Any, mediatorExtraData: MediatorExtraData) {
        // bidAdRequest becomes null when inAppBidding is null; otherwise the metadata extractor
        // must be a PrebidMetaDataExtractor, or the cast throws.
        bidAdRequest =
            adNetworkParams.inAppBidding?.let {
                BiddingAdRequest(
                    it,
                    configHolder?.adConfigParams?.priceParameters,
                    adNetworkParams.metaDataExtractor as PrebidMetaDataExtractor,
                    mediatorExtraData,
                    null,
                    eventBus
                )
            }
    }

    override fun onAdDisplayed(adObject: Any) {
        // The mediator SDK is set from the player-reported value before the displayed event is
        // published.
        setMediatorSdkFromConfig(adNetworkParams.mediatorExtraData.mediatorSdkFromPlayer)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, adObject)

        if (isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            getAdConfig().interstitialDialogConfig?.let { refAdNetworkModel ->
                ReflectionUtils3.resolve(
                    reflectionIdParams.interstitialDialogId,
                    AdInterstitialDialog::class.java,
                    adObject,
                    refAdNetworkModel.md
                ) { dialog ->
                    if (dialog != null) {
                        // Only a dialog that resolve actually found is published.
                        eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
                    }
                }
            }
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The base load handling runs before the WebView search.
        super.onAdLoaded(adNetworkView)
        // Without a webView config no WebView search is made.
        getAdConfig().webViewConfig?.let { refAdNetworkModel ->
            ReflectionUtils3.resolve(
                reflectionIdParams.webViewId,
                WebView::class.java,
                adNetworkView,
                refAdNetworkModel.md
            ) { webView ->
                webViewHandler.onWebViewFound(webView)
            }
        }
    }

    fun resetDataRecorder() {
        dataRecorder.clearData()
    }

    fun releasePlayerConfigs() {
        playerConfigs.release()
    }
}
