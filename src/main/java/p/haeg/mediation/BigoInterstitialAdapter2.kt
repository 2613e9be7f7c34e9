/*
 * Bigo interstitial adapter that builds its feature config statically, loads the interstitial
 * config from AdConfigManager, and binds the loaded ad through a BigoAdAdapter. On load it
 * resolves the ad's WebView by reflection and attaches it to adBlockController. When the ad
 * activity is displayed or the ad is shown, it schedules a WebView extraction on closeTracker,
 * tagged with the callback's name. bigoConfig is shared state: bindAd needs it non-null, and its
 * wv.md value feeds both reflection calls, so refreshConfig changes the md used by later events.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BigoInterstitialAdapter2(
    adNetworkParams: AdNetworkParams
) : BaseBannerAdNetwork(
    adNetworkParams,
    buildAdConfig(adNetworkParams),
    false
) {

    private var bigoConfig: InterstitialAdConfig2? = null

    /**
     * Property initializers and init blocks run in declaration order, so bigoConfig's null
     * initializer runs first; moving this block above it would wipe the loaded config. Loading
     * comes before handleAdResult because bindAd creates no adapter while bigoConfig is null.
     */
    init {
        loadBigoConfig()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    companion object {
        /**
         * This lives in the companion because its result goes to the superclass constructor,
         * before any instance state exists.
         */
        private fun buildAdConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BIGO_ADS,
                    displayActivityClassNameList = getActivityClassNames(),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = buildPlayerAd(adNetworkParams)
                )
            )
        }

        private fun buildPlayerAd(adNetworkParams: AdNetworkParams): BigoPlayerMuter {
            val refId = ReflectionId.BIGO_INTERSTITIAL_MEDIA
            val params = PlayerParams(
                adSdk = AdSdk.BIGO_ADS,
                adFormat = AdFormat.INTERSTITIAL,
                adDataType = AdDataType.MRAID,
                coroutineScope = adNetworkParams.scope,
                reflectionId = refId,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = refId.name,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            // The reflection id's name doubles as the shared-preferences key for stats, so
            // renaming the id changes where stats are stored.
            return BigoPlayerMuter(params)
        }

        fun getActivityClassNames(): List<String> {
            return listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )
        }
    }

    override fun bindAd(ad: Any?, extraData: MediatorExtraData?) {
        if (ad != null && extraData != null) {
            // Because of type erasure, this cast checks only for AdDataExtractor, not its type
            // argument. Any other controller, or a null ad, extraData or bigoConfig, leaves
            // adAdapter unchanged.
            val adExtractor = adNetworkParams.adController as? AdDataExtractor<Any>
            if (adExtractor != null && bigoConfig != null) {
                adAdapter = BigoAdAdapter(
                    ad = ad,
                    classNameList = activityClassNames,
                    adFormat = AdFormat.INTERSTITIAL,
                    mediatorExtraData = extraData,
                    extractor = adExtractor,
                    eventBus = eventDispatcher
                )
            }
        }
    }

    override fun onAdActivityDisplayed(data: Activity) {
        super.onAdActivityDisplayed(data)
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, data)
        dispatchWebViewEvent(data, "onAdActivityDisplayed")
    }

    override fun onAdShown(data: Any?) {
        super.onAdShown(data)
        dispatchWebViewEvent(data, "onAdDisplayed")
    }

    private fun dispatchWebViewEvent(data: Any?, funcName: String) {
        // Only onAdShown can pass null here; in that case nothing is scheduled.
        if (data == null) return
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.BIGO_INTERSTITIAL_WV,
                from = data,
                md = bigoConfig?.wv?.md ?: 7,
                jsWrapperFlow = adBlockController,
                adNetworkClass = BigoInterstitialAdapter2::class.java,
                functionName = funcName
            ) { _: WebView? -> }
        )
    }

    override fun onAdLoaded(networkView: Any?) {
        super.onAdLoaded(networkView)
        ReflectionUtils3.resolve(
            refId = ReflectionId.BIGO_INTERSTITIAL_WV,
            classFromWhichToExtract = networkView,
            targetClassToCast = WebView::class.java,
            md = bigoConfig?.wv?.md
        ) { webView ->
            adBlockController.attachView(webView)
        }
    }

    fun refreshConfig() {
        loadBigoConfig()
    }

    fun loadBigoConfig() {
        // This is not a safe cast: getAdapter must return an InterstitialAdConfig2, and anything
        // else, including null, makes it throw.
        bigoConfig = AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL
        ) as InterstitialAdConfig2
    }
}
