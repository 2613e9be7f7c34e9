/*
 * Builds an interstitial handler on BaseBannerAdNetwork with fixed features: two display activity
 * class names, interstitial format and a player volume adapter. Construction loads the
 * MolocoConfig and then passes the loaded ad to handleAdResult. When the ad loads, a WebView
 * extraction is scheduled; if it finds none, the status becomes WAIT_FOR_DIAGNOSING, and every
 * later onAdActivityDisplayed call retries the extraction from that activity before publishing
 * ON_AD_PLAYER_DATA_READY. bindAd wraps the ad object and the extractor on
 * adNetworkParams.adController into a MolocoAdInstance.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.Dispatchers

class MolocoInterstitialAdapter2(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(
        adNetworkParams,
        createAdapterConfig(adNetworkParams),
        false
    ) {

    /**
     * Starts at DO_NOT_WAIT and moves to WAIT_FOR_DIAGNOSING only when the load-time extraction
     * returns no WebView; nothing in this class sets it back.
     */
    private var verificationStatus: VerificationStatus = VerificationStatus.DO_NOT_WAIT
    private lateinit var config: MolocoConfig

    init {
        // config is lateinit and sendEvent reads it, so it is loaded before the ad result is
        // handled.
        loadConfig()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        if (activity != null) {
            // The retry from the activity passes an empty callback, so its result never changes
            // verificationStatus.
            if (verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING)
                sendEvent(
                    extractFrom = activity,
                    resultCallback = { }
                )
            eventDispatcher.publish(
                AdEvent.ON_AD_PLAYER_DATA_READY,
                activity
            )
        }
    }

    override fun release() {
        super.release()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return verificationStatus
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // A missing argument leaves adAdapter unchanged.
        if (adObject == null || mediatorExtraData == null) return
        runSafely {
            val extractor = adNetworkParams.adController as? AdDataExtractor<*>
            // If adController holds no AdDataExtractor, no adapter is created and adAdapter keeps
            // its previous value.
            if (extractor == null) return@runSafely

            // features may be null, in which case the instance gets a null class name list.
            val listSafe = features?.featuresParams
            val displayActivityClassNameList: List<String>? =
                listSafe?.displayActivityClassNameList

            adAdapter = MolocoAdInstance(
                ad = adObject,
                classNameList = displayActivityClassNameList,
                adFormat = AdFormat.INTERSTITIAL,
                mediatorExtraData = mediatorExtraData,
                extractor = extractor,
                eventBus = eventDispatcher
            )
        }
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        if (adObject != null) {
            // The load-time extraction is tagged onAdLoaded, and only a null WebView result
            // changes state.
            sendEvent(
                extractFrom = adObject,
                eventFunctionName = "onAdLoaded",
                resultCallback = {
                    if (it == null)
                        verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
                }
            )
        }
    }

    /**
     * Defaults to the onAdDisplayed tag and no callback.
     */
    private fun sendEvent(
        extractFrom: Any,
        eventFunctionName: String = "onAdDisplayed",
        resultCallback: ((WebView?) -> Unit)? = null
    ) {
        // The request runs in adNetworkParams.scope, uses the config's md when set and 12
        // otherwise, and passes its WebView? result to resultCallback.
        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.MOLOCO_INTERSTITIAL_MRAID_WEBVIEW,
                from = extractFrom,
                md = config.adNetworkDetails.md ?: 12,
                jsWrapperFlow = adBlockController,
                adNetworkClass = MolocoInterstitialAdapter2::class.java,
                functionName = eventFunctionName,
                resultCallback = resultCallback
            )
        )
    }

    private fun loadConfig() {
        // The cast throws if the config stored for this SDK and format is not a MolocoConfig.
        this.config = AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.MOLOCO, AdFormat.INTERSTITIAL
        ) as MolocoConfig
    }

    private companion object {
        /**
         * Its result is passed to the superclass constructor, so it runs before the instance
         * exists and can use only adNetworkParams.
         */
        fun createAdapterConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                featuresParams = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MOLOCO,
                    displayActivityClassNameList = listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                    ),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * The stats key is the reflection id's name followed by a fixed suffix; player extraction
         * is set to Dispatchers.Default and callbacks to Dispatchers.Main.
         */
        fun createPlayerConfig(adNetworkParams: AdNetworkParams): ExoPlayerVolumeAdapter {
            val reflectionId = ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER
            return ExoPlayerVolumeAdapter(
                playerParams = PlayerParams(
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = reflectionId,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = reflectionId.name + "mr_ad_Pref_Key",
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }
}
