/*
 * Builds a banner adapter for the PANGLE network that tracks the banner's web view and a media
 * player. Construction loads the banner config from the config manager and then reports the loaded
 * ad as rendered. extractAdData locates the banner's WebView, either by searching its views or by
 * reflection using config metadata, and attaches it to the verification session. bindAd creates a
 * tracker only while a banner config is present, and toJson reads back that tracker's data.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleBannerAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkAdapter2(
    adNetworkParams,
    createAdParams(adNetworkParams),
    true
) {

    companion object {

        private fun createAdParams(adNetworkParams: AdNetworkParams) = AdConfigHolder(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PANGLE,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                createPlayer(adNetworkParams),
            ),
        )

        /**
         * The player reads JSON data through the custom video player reflection id and gets no
         * payload key.
         */
        fun createPlayer(adNetworkParams: AdNetworkParams) = MediaPlayerHolder(
            PlayerParams(
                AdSdk.PANGLE,
                AdFormat.BANNER,
                AdDataType.JSON,
                adNetworkParams.scope,
                ReflectionId.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                playerConfigOwner = PlayerConfigOwner.AD
            ),
        )
    }

    /**
     * Set at construction and by refresh; while it is null, bindAd creates no tracker.
     */
    var bannerConfig: BannerConfig? = null

    init {
        loadBannerConfig()
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        if (view == null) return null
        // When the Pangle banner class is not on the classpath, the view comes back unchanged and
        // no WebView is attached.
        if (!AdUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return view
        }
        // A direct search of the banner's views is tried first, and reflection with the configured
        // metadata runs only if it finds nothing; a view that isn't a PAGBannerAd gives null.
        val webView = (view as? PAGBannerAd)?.let { ad ->
            ActivityUtils.findWebView(ad.bannerView) ?: ReflectionUtils3.resolve(
                ReflectionId.PANGLE_JSON_BANNER_WEBVIEW,
                WebView::class.java,
                ad.bannerView,
                bannerConfig?.webView?.jsonMD
            )
        }
        webView?.let { verificationSession.attachView(it) }
        return view
    }

    override fun transformAd(view: Any?): Any? = null

    override fun bindAd(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?,
    ) {
        // Only mediator data is required here; adView is not read, and a null config leaves
        // adWrapper null.
        if (mediatorExtraData == null) return
        adWrapper = bannerConfig?.let {
            PangleBannerTracker(
                mediatorExtraData,
                AdType.NATIVE_BANNER_AD,
                AdFormat.BANNER,
                PangleBannerAdapter4(adNetworkParams.scope),
                null,
                eventBus = eventDispatcher
            )
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Publishes player-data-ready with the loaded view only when the bound wrapper reports
        // unified native video; with no wrapper the check is false.
        if (isUnifiedNativeVideo()) eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    private fun isUnifiedNativeVideo() = adWrapper?.adType == AdType.UNIFIED_NATIVE_AD_WITH_VIDEO

    fun refresh() {
        loadBannerConfig()
    }

    private fun loadBannerConfig() {
        bannerConfig =
            AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.PANGLE, AdFormat.BANNER) as BannerConfig
    }

    override fun toJson(data: Any?): JSONObject? {
        return adWrapper?.dataHolder?.data as? JSONObject
    }

}
