package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * The false flag is passed positionally to the base banner constructor.
 */
internal class BidMachineBannerAdNetwork(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams = adNetworkParams,
    adapter = Factory.create(adNetworkParams),
    false
) {
    var bannerAd: AdConfigParser2? = null

    /**
     * The config must be loaded before attaching, because bindAdView builds nothing while bannerAd
     * is null.
     */
    init {
        loadBidMachineAd()
        attachAdView(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null) return
        if (mediatorExtraData == null) return
        // Stays null when no BidMachine banner config is available.
        bannerAdInstance = bannerAd?.let {
            BannerAdInstance(
                adObject = adView,
                mediationManager = null,
                adFormat = AdFormat.BANNER,
                mediatorExtraData = mediatorExtraData,
                adHandler = BidMachineAdHandler(
                    adFormat = AdFormat.BANNER,
                    adConfig = it
                ),
                adController = getAdController()
            )
        }
    }


    companion object Factory {
        fun create(adNetworkParams: AdNetworkParams): AdAdapterWrapper {
            return AdAdapterWrapper(
                featuresParams = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.BID_MACHINE,
                    tag = emptyList(),
                    adConfigFormat = AdFormat.BANNER,
                    identifierAdSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    identifier = adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }

    override fun refreshAd() {
        super.refreshAd()
        // The config is fetched again after each refresh so newer settings apply to the next view.
        loadBidMachineAd()
    }


    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Looks for a WebView inside the loaded view, using the config's WebView details, and
        // passes it on when found.
        ReflectionUtils3.resolve(
            ReflectionId.BID_MACHINE_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            bannerAd?.wvDetails?.getMd()
        ) {
            adViewHandler.onViewReady(it)
        }
    }

    fun loadBidMachineAd() {
        AdConfigManager
            .getInstance()
            .getAdapter(
                AdSdk.BID_MACHINE,
                AdFormat.BANNER
            ).let {
                // A config of another type is dropped and leaves bannerAd null.
                bannerAd = it as? AdConfigParser2
            }
    }


}
