/*
 * Banner adapter for AdMob whose handler is an AdConfigHolder built by the companion factory from
 * the network params. Construction reads the AdMob banner config and then immediately reports the
 * loaded ad as rendered. onRenderReady wraps the view in an AdMobBannerWrapper. getProprietaryJson
 * then pushes the wrapper's ad info into the handler and returns the extractor data. The banner
 * config is read again each time the ad becomes visible.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdMobBannerAdapter2(
    adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter2<AdNetworkView>(
    adNetworkParams = adNetworkParams,
    adHandler = BannerFactory.createBanner(adNetworkParams),
    isAdNetworkView = true
) {

    /**
     * Assigned in init before any other member runs, so reads after construction see a value.
     */
    private lateinit var bannerConfig: AdMobBannerConfig

    /**
     * The config is loaded before onAdRendered so the render path can already use it.
     */
    init {
        loadBannerConfig()
        onAdRendered(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        return getMetaDataSource().getExtractor()?.data
    }

    override fun onRenderReady(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without mediator extra data, no wrapper is built and adWrapper keeps its previous value.
        mediatorExtraData?.let {
            try {
                adWrapper = AdMobBannerWrapper(
                    adView,
                    mediatorExtraData,
                    getMetaDataSource().isEnabled(),
                    getMetaDataSource().getExtractor() as AdMetaDataExtractor<Any>
                )
            } catch (e: Exception) {
                // A failure while building the wrapper, including a failed extractor cast, is
                // logged, and adWrapper stays unchanged.
                ErrorLogger.logException(e)
            }
        }
    }

    override fun getProprietaryJson(data: Any): JSONObject? {
        adWrapper?.getAdInfo()?.let { format ->
            adHandler?.setAdInfo(format)
        }
        // Returns null when there is no wrapper or extractor, or when the extracted data is not a
        // JSONObject.
        return adWrapper?.getExtractor()?.data as? JSONObject
    }

    override fun onAdVisible() {
        super.onAdVisible()
        // Re-reads the banner config so it reflects the config manager's state at the time the ad
        // is shown.
        loadBannerConfig()
    }

    /**
     * The view is never transformed.
     */
    override fun transformAd(view: Any?) = null

    private fun loadBannerConfig() {
        bannerConfig = AdConfigManager.getDefaultInstance()
            .getAdapter(sdk = AdSdk.ADMOB, format = AdFormat.BANNER) as AdMobBannerConfig
    }

    companion object BannerFactory  {

        fun createBanner(
            adNetworkParams: AdNetworkParams
        ): AdConfigHolder {
            return AdConfigHolder(
                config = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    sdk = AdSdk.ADMOB,
                    webViewsSdkType = emptyList<String>(),
                    adFormat = AdFormat.BANNER,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    requestId = adNetworkParams.mediatorExtraData.requestId,
                    null
                )
            )
        }
    }
}
