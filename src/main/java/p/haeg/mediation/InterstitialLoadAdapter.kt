/*
 * Tracks a Vungle interstitial in two steps. At construction the loaded ad goes to onAdRendered,
 * and bindAd wraps the view with the extractor that the params carry as their ad controller. When
 * the Vungle activity shows, a poller taken from the Vungle interstitial config searches it for a
 * WebView and attaches any it finds to the verification session.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Handles a Vungle interstitial whose payload was not found at load time: the load is reported as
 * validated on display, and the ad is then checked through the WebView polled out of the Vungle
 * activity.
 */
internal class InterstitialLoadAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createConfig(adNetworkParams), false) {

    init {
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Null while the extractor holds no payload, which makes the base report the ad as validated
     * on display.
     */
    override fun extractAdData(view: Any?, adContent: String?): Any? = adNetworkParams.adController?.data

    override fun transformAd(view: Any?): Any? = null

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without a view or extra data, adWrapper keeps its earlier value.
        if (adView == null || mediatorExtraData == null) return
        // A controller that is not an AdDataExtractor builds no wrapper. The cast to
        // AdDataExtractor<Any> is unchecked, so only the class is tested.
        val extractor = adNetworkParams.adController as? AdDataExtractor<Any> ?: return
        adWrapper = VungleDisplayParams(
            adView,
            activityClassNames,
            mediatorExtraData,
            AdFormat.INTERSTITIAL,
            extractor,
            eventDispatcher
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL)
        // Without a VungleInterstitialConfig or its dynamicWV entry no polling starts, though the
        // base handling has already run.
        val poller = (config as? VungleInterstitialConfig)?.dynamicWV ?: return
        // The finder closes over this activity, and only a non-null WebView reaches the session.
        AdViewLoader.create2(
            DynamicPollerParams(
                poller.initialDelayMS,
                poller.timeoutMS,
                poller.delayMultiplier,
                adNetworkParams.scope,
                "VungleInterstitialMraidAdNetwork_dmp_pref_key",
                "VungleInterstitialMraidAdNetwork"
            ),
            { ActivityUtils.findWebView(activity) }
        ) { webView ->
            webView?.let { verificationSession.attachView(it) }
        }
    }

    override fun toJson(data: Any?): JSONObject? = adWrapper?.dataHolder?.data as? JSONObject

    companion object {
        /**
         * The config is built in the companion because it is a base-constructor argument and is
         * needed before the instance exists.
         */
        private fun createConfig(adNetworkParams: AdNetworkParams) = AdConfigHolder(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.VUNGLE,
                listOf("com.vungle.ads.internal.ui.VungleActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId
            )
        )
    }
}
