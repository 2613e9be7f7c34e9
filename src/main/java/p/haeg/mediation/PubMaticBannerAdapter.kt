/*
 * Banner adapter for PubMatic OpenWrap ads. It hands the loaded ad to the base banner class at
 * construction and builds an OpenWrapDfpAd when the ad controller can extract ad data. Once the ad
 * loads, it attaches the ad's POBWebView to the ad block controller. The web view is found by
 * searching a view tree by class name or, failing that, through a reflective callback.
 */
package p.haeg.mediation

import android.view.ViewGroup
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.pubmatic.sdk.common.view.POBWebView

class PubMaticBannerAdapter(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    createParams(adNetworkParams),
    false
) {


    /**
     * Processes the ad passed in at construction right away, then gives the renderer the
     * controller's session id, which is null when there is no controller.
     */
    init {
        handleAdResult(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
        )

        renderer.setAdSessionId(adNetworkParams.adController?.adSessionId)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if ((adView == null) || (mediatorExtraData == null)) return

        // Only an AdDataExtractor controller produces an adapter; any other controller leaves
        // adAdapter as it was.
        when (val controller = adNetworkParams.adController) {
            is AdDataExtractor<*> ->
                adAdapter = OpenWrapDfpAd(
                    adView,
                    null,
                    AdFormat.BANNER,
                    mediatorExtraData,
                    controller as AdDataExtractor<Any>,
                    eventDispatcher
                )
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        var adViewAttached = false
        adNetworkView?.let {
            if(it is ViewGroup) {
                (ViewFinder.findViewByClassName(
                    it,
                    arrayOf("com.pubmatic.sdk.common.view.POBWebView")
                ) as? WebView)?.let { webViewResolved ->
                    adBlockController.attachView(webViewResolved)
                    adViewAttached = true
                } ?: registerWebViewListener(it)

                // Every ViewGroup counts as handled, so the fallback below runs only for a
                // non-null view that is not a ViewGroup.
                adViewAttached = true
            }
        }

        if (!adViewAttached) {
            adNetworkView?.let { registerWebViewListener(it) }
        }
    }

    private fun registerWebViewListener(it: Any) {
        if (AdUtils.isClassAvailable("com.pubmatic.sdk.common.view.POBWebView")) {
            ReflectionUtils3.resolve(
                POBWebView::class.java,
                it,
                0,
                android.webkit.ValueCallback<POBWebView> { _webView ->
                    adBlockController.attachView(_webView as WebView)
                }
            )
        }
    }

    companion object {
        /**
         * Lives in the companion because it is evaluated in the superclass constructor call,
         * before an instance exists.
         */
        fun createParams(adNetworkParams: AdNetworkParams) = adNetworkParams.run {
            AdConfigHolder(
                FeaturesParams(
                    eventBus = eventBus,
                    coroutineScope = scope,
                    adSdk = AdSdk.OPEN_WRAP_DFP,
                    displayActivityClassNameList = emptyList(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = mediatorExtraData.mediatorSdk,
                    adUnitId = mediatorExtraData.adUnitId,
                    null
                )
            )
        }
    }
}
