package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BigoInterstitialAdapter2(
    adNetworkParams: AdNetworkParams
) : BaseBannerAdNetwork<Any>(
    adNetworkParams = adNetworkParams,
    adConfigBase = buildAdConfig(adNetworkParams),
    feature = false
) {

    /**
     * Stays null until loadBigoConfig runs; createMediatedView builds no adapter while it is null.
     */
    private var bigoConfig: InterstitialAdConfig2? = null

    init {
        // Must run before initAdData so createMediatedView, reached from it, already sees a
        // config.
        loadBigoConfig()
        initAdData(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    companion object {
        /**
         * Runs in the companion because the superclass constructor needs the config before any
         * instance field exists.
         */
        private fun buildAdConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    mediationSdk = AdSdk.BIGO_ADS,
                    activityClassNameList = getActivityClassNames(),
                    adFormat = AdFormat.INTERSTITIAL,
                    customMediationErrorCodeMapping = adNetworkParams.mediatorExtraData.mediatorSdk,
                    customMediationErrorCodeKey = adNetworkParams.mediatorExtraData.adUnitId,
                    buildPlayerAd(adNetworkParams)
                )
            )
        }

        fun buildPlayerAd(adNetworkParams: AdNetworkParams): BigoPlayerMuter {
            // The same id is passed as reflectionId and, through its name, as adNetworkName, so
            // both always agree.
            val refId = ReflectionId.BIGO_INTERSTITIAL_MEDIA
            val params = PlayerParams(
                mediationSdk = AdSdk.BIGO_ADS,
                adFormat = AdFormat.INTERSTITIAL,
                adResponseType = AdDataType.MRAID,
                scope = adNetworkParams.scope,
                reflectionId = refId,
                contextDispatcher = Dispatchers.Default,
                mainDispatcher = Dispatchers.Main,
                adNetworkName = refId.name,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            return BigoPlayerMuter(params)
        }

        /**
         * Activity class names that mark a shown Bigo full-screen ad; they feed
         * activityClassNameList in the features params.
         */
        fun getActivityClassNames(): List<String> {
            return listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )
        }
    }

    override fun createMediatedView(ad: Any?, extraData: MediatorExtraData?) {
        // Needs both the ad and its extra data plus a config and an extractor of the right type;
        // otherwise adAdapter keeps its previous value.
        if (ad != null && extraData != null) {
            // Unchecked cast: only the outer type is checked at runtime, so a mismatch yields null
            // here instead of throwing.
            val adExtractor = adNetworkParams.dataExtractor as? AdDataExtractor<Any>
            if (adExtractor != null && bigoConfig != null) {
                adAdapter = BigoAdAdapter(
                    data = ad,
                    interceptorsList = adConfigHolder?.featuresParams?.displayActivityClassNameList,
                    adFormat = AdFormat.INTERSTITIAL,
                    metaData = extraData,
                    bigoBiddingData = adExtractor,
                    eventBus = eventBus
                )
            }
        }
    }

    override fun onActivityShown(data: Activity?) {
        super.onActivityShown(data)
        // Runs after the superclass handler, so its bookkeeping for the shown activity is done
        // before player listeners get the event.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, data)
        dispatchWebViewEvent(data, "onAdActivityDisplayed")
    }

    override fun onDisplayed(data: Any?) {
        super.onDisplayed(data)
        dispatchWebViewEvent(data, "onAdDisplayed")
    }

    private fun dispatchWebViewEvent(data: Any?, funcName: String) {
        // A null activity or ad queues no WebView search.
        if (data == null) return
        extractionQueue.enqueue(
            WebViewExtractionRequest(
                scope = adNetworkParams.scope,
                refId = ReflectionId.BIGO_INTERSTITIAL_WV,
                contextObj = data,
                maxDepth = bigoConfig?.webViewConfig?.getMd() ?: 7,
                obj = webViewHandler,
                method = BidMachineInterstitialAdapter::class.java,
                funcName = funcName
            ) { _: WebView? -> }
        )
    }

    override fun onAdLoaded(networkView: Any?) {
        super.onAdLoaded(networkView)
        // Only this path passes the config depth as-is, so it may be null here instead of falling
        // back to 7.
        ReflectionUtils3.resolve(
            refId = ReflectionId.BIGO_INTERSTITIAL_WV,
            classFromWhichToExtract = networkView,
            targetClassToCast = WebView::class.java,
            md = bigoConfig?.webViewConfig?.getMd()
        ) { webView ->
            webViewHandler.attachView(webView)
        }
    }

    override fun refreshConfig() {
        super.refreshConfig()
        loadBigoConfig()
    }

    /**
     * Throws ClassCastException if the manager returns null or another config type, since the cast
     * is not a safe cast.
     */
    fun loadBigoConfig() {
        bigoConfig = AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL
        ) as InterstitialAdConfig2
    }
}
