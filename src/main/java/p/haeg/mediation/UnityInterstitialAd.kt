package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Interstitial controller for Unity ads; it also receives Unity show callbacks.
 */
class UnityInterstitialAd(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createAdapter(adNetworkParams), false),
    UnityAdsShowListener {

    init {
        // Called in init so the provider is set up from the loaded ad before any callback arrives.
        this.setupAdProvider(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both a view and extra data there is nothing to bind, so the existing adapter is
        // kept.
        if (adView == null || mediatorExtraData == null) {
            return
        }

        adAdapter = InterstitialImpression(
            view = adView,
            displayActivityClassNameList = adConfigHolder?.features?.displayActivityClassNameList,
            mediatorExtraData = mediatorExtraData,
            dataHolder = this.mediatorExtraData.dataHolder as? AdDataExtractor,
            eventBus = this.eventBus,
            adFlag = adNetworkParams.adFlag,
        )

    }

    override fun onAdShown(adInstance: Any?) {
        onAdDisplayed(adInstance)
    }

    override fun onForceCloseExceeded(limitTimeout: Long?) = handleForceCloseExceeded(limitTimeout)

    /**
     * Config values are reapplied first so the base handler runs with current settings.
     */
    fun handleForceCloseExceeded(limitTimeout: Long?) {
        applyConfigValue(adNetworkParams.mediatorExtraData.configValue)
        super.onForceCloseExceeded(limitTimeout)
    }

    /**
     * Player data is published before extraction is scheduled, so subscribers see the activity
     * first.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)

        eventBus.publish(
            AdQualityEvents.ON_AD_PLAYER_DATA_READY,
            activity
        )
        trackDisplay(activity)
    }


    /**
     * A null view schedules nothing; a missing VAST config value falls back to 0.
     */
    fun trackDisplay(view: Any?) {
        if (view != null) {
            webViewExtractor.scheduleExtraction(
                WebViewExtractionRequest(
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    view,
                    UnityInterstitialAdapter.adConfig?.wvConfig?.vastMD ?: 0,
                    adBlockController,
                    UnityInterstitialAd::class.java,
                    "onAdDisplayed"
                )
            )
        }
    }

    /**
     * Config values are reapplied before the base reset, as in the force-close path.
     */
    override fun resetAdapter() {
        applyConfigValue(adNetworkParams.mediatorExtraData.configValue)
        super.resetAdapter()
    }

    companion object Factory {
        fun createPlayer(adNetworkParams: AdNetworkParams): AdCallback {
            return DefaultDataProvider(
                PlayerParams(
                    sdk = AdSdk.UNITY,
                    adType = AdFormat.INTERSTITIAL,
                    responseType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    scanViewDelay = ReflectionId.UNCACHEABLE,
                    backgroundDispatcher = Dispatchers.Default,
                    mainDispatcher = Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }

        /**
         * Both listed activity class names count as display activities for this interstitial.
         */
        fun createAdapter(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                AdConfigFeatures(
                    adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    mediator = AdSdk.UNITY,
                    adFormatName = AdFormat.INTERSTITIAL,
                    sdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    displayActivityClassNameList = listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                    ),
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    dataProvider = createPlayer(adNetworkParams),
                )
            )
        }
    }
}
