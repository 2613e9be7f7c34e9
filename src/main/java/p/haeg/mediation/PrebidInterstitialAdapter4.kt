package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdapter4(
    adNetworkParams: AdNetworkParams,
) : BaseBannerAdNetwork(
    adNetworkParams = adNetworkParams,
    adConfig = createConfig(adNetworkParams),
    showWhenLoaded = false
) {

    private lateinit var interstitialConfig: InterstitialJsonConfig

    private var displayWrapper: InterstitialVideoTracker? = null

    private val vastController = DisplayHandler(adNetworkParams)

    companion object {
        // Lives in the companion because it is called in the superclass arguments, before any
        // instance state exists.
        private fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.INTERSTITIAL,
                networkSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                requestId = adNetworkParams.mediatorExtraData.requestId,
                mediaParams = PlayerParams(
                    adSdk = AdSdk.PREBID,
                    adFormat = AdFormat.INTERSTITIAL,
                    adType = AdDataType.VAST,
                    scope = adNetworkParams.scope,
                    field = ReflectionId.PREBID_INTERSTITIAL_VAST_EXOPLAYER
                ).run { ExoPlayerVolumeAdapter(this) }
            ))
        }
    }


    init {
        // Must come before InterstitialVideoTracker is built, since that reads the lateinit
        // interstitialConfig.
        loadInterstitialConfig()
        displayWrapper = InterstitialVideoTracker(adNetworkParams, interstitialConfig)
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun onActivityReady(activity: Activity) {}

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so later reads get the current config entry.
        loadInterstitialConfig()
    }

    override fun bindAd(adObject: Any?, adData: MediatorExtraData?) {
        adAdapter = BiddingAdRequest(
            bidding = AdObjectWrapper(adObject),
            displayActivityClassNames = configHolder()?.featuresParams()?.displayActivityClassNameList,
            metaDataExtractor = networkParams().metaDataExtractor as PrebidMetaDataExtractor,
            mediatorExtraData = adData,
            nativeFormat = AdType.INTERSTITIAL_VAST,
            eventBus = eventBus()
        )
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }


    override fun release() {
        super.release()
        releaseVastController()
        // Nulled after cancelJobs(), so a second release skips it and a later onAdDisplayed loads
        // no video.
        displayWrapper?.let {
            it.cancelJobs()
            displayWrapper = null
        }
    }

    fun releaseVastController() {
        vastController.release()
    }

    fun loadInterstitialConfig() {
        // Throws if the entry is missing or isn't an InterstitialJsonConfig.
        interstitialConfig =
            AdConfigManager.getDefaultInstance()[AdSdk.PREBID, AdFormat.INTERSTITIAL] as InterstitialJsonConfig
    }

    override fun onAdDisplayed(ad: Any?) {
        // The displayed object comes from mediatorExtraData while it is alive, not from the ad
        // argument.
        setDisplayedAdObject(networkParams().mediatorExtraData.getAdObjectIfAlive())
        eventBus().publish(AdEvent.ON_AD_DISPLAYED, ad)
        displayWrapper?.loadVideo(ad)
    }
}
