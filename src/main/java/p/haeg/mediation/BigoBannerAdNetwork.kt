/*
 * The init block reads the Bigo banner config before passing the loaded ad to handleAdResult.
 * bindAd wraps the view in a BigoAdAdapter whose BigoAdDataProvider is built from that config.
 * After load, the view is searched for a WebView using the config's depth, and the renderer gets a
 * weak reference to it. No display activity names are passed.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Watches one Bigo banner: its creative is read as HTML markup, and its WebView is handed to the
 * renderer once the banner has loaded.
 */
internal class BigoBannerAdNetwork(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createConfig(adNetworkParams), false) {

    /**
     * Null when the config is absent or is not a BannerConfig2. In that case bindAd sets no
     * adapter and the WebView search gets a null depth.
     */
    private var bannerConfig: BannerConfig2? = null

    init {
        // The config is read first, because bindAd builds nothing without it.
        bannerConfig = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.BIGO_ADS, AdFormat.BANNER) as? BannerConfig2
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) return
        // This is assigned even when the config is null, so a rebind without a config replaces any
        // earlier adapter with null.
        adAdapter = bannerConfig?.let {
            BigoAdAdapter(
                adView,
                null,
                AdFormat.BANNER,
                mediatorExtraData,
                BigoAdDataProvider(AdFormat.BANNER, it, BigoRefIdParams(ReflectionId.UNCACHEABLE)),
                eventDispatcher
            )
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The renderer is called only when resolve finds a WebView; super runs first, so the base
        // load handling comes before it.
        ReflectionUtils3.resolve(WebView::class.java, adNetworkView, bannerConfig?.wv?.md) {
            renderer.onWebViewAttached(WeakReference(it))
        }
    }

    companion object {
        private fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BIGO_ADS,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }
}
