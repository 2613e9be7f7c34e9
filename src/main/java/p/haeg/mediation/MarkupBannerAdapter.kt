/*
 * Tracks a markup banner with the same config and tracker as JsonBannerAdapter. Once the banner
 * loads, it also finds the banner's WebView by reflection and passes a weak reference to it to the
 * renderer.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Watches a banner whose creative is markup (MRAID, VAST or unknown): the banner's WebView is
 * found once it has loaded and handed to the renderer.
 */
class MarkupBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, JsonBannerAdapter.createBannerConfig(adNetworkParams), false) {

    init {
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) return
        adAdapter = JsonBannerAdapter.createBannerTracker(adNetworkParams, adView, mediatorExtraData, eventDispatcher)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The base load handling runs before the WebView lookup.
        super.onAdLoaded(adNetworkView)
        val extraData = adNetworkParams.mediatorExtraData
        // The WebView depth is the "wv" section of the network's banner config.
        val config = AdConfigManager.getDefaultInstance().getAdapter(extraData.adNetworkSdk, AdFormat.BANNER)
        // The format's web view config is tried first, adjusted for the mediator. A config that is
        // only an AdNetworkConfigBase falls back to its wv depth, and if neither applies the depth
        // is null.
        val md = (config as? AdConfigBase)?.webViewConfig?.getActualMd(extraData.mediatorSdk, AdFormat.BANNER)
            ?: (config as? AdNetworkConfigBase)?.wv?.md
        ReflectionUtils3.resolve(WebView::class.java, adNetworkView, md) {
            // The WebView is held weakly so the renderer does not keep the banner's view alive.
            renderer.onWebViewAttached(WeakReference(it))
        }
    }
}
