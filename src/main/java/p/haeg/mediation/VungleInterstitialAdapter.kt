package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class VungleInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createInterstitialParams(adNetworkParams), false) {

    init {
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdView(view: Any): Any? = null

    override fun onAdViewReady(view: Any?) {
        handleAdView(view)
    }

    override fun resolveAdObject(view: Any, adContent: String) = view

    override fun attachAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) return
        // Built with AdFormat.REWARDED even though this adapter is set up as interstitial.
        adDisplayController = VungleDisplayParams(
            adView,
            adConfigHolder?.featuresParams?.displayActivityClassNameList,
            mediatorExtraData,
            AdFormat.REWARDED,
            adDisplayController?.extractor as VungleMetaDataExtractor,
            eventBus
        )
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Without a dynamic WebView config no WebView polling starts.
        val config = sharedConfig?.dynamicWvConfig ?: return
        // The activity's WebView is polled with growing delays until found or timed out, then
        // attached to the controller.
        AdViewLoader.create(
            DynamicPollerParams(
                initialDelayMS = config.initialDelayMS,
                timeoutMS = config.timeoutMS,
                delayMultiplier = config.delayMultiplier,
                scope = adNetworkParams.scope,
                prefKey = "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                eventTag = "VungleInterstitialJsonAdNetwork"
            ),
            loader = { ActivityUtils.findWebView(activity) },
            listener = { webView ->
                adController.attachView(webView)
            }
        )
    }

    override fun extractJson(data: Any): JSONObject? {
        return adDisplayController?.extractor?.data as? JSONObject
    }

    override fun updateConfig() {
        super.updateConfig()
        loadConfig()
    }

    companion object {
        private var sharedConfig: VungleInterstitialConfig? = null

        init {
            VungleInterstitialAdapter.loadConfig()
        }

        private fun loadConfig() {
            val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL)
            // Unlike the Unity adapter, a config of the wrong type becomes null instead of
            // throwing.
            VungleInterstitialAdapter.setConfig(config as? VungleInterstitialConfig)
        }

        fun setConfig(config: VungleInterstitialConfig?) {
            sharedConfig = config
        }

        /**
         * Builds the [AdConfigHolder] for this adapter type.
         */
        private fun createInterstitialParams(adNetworkParams: AdNetworkParams) = AdConfigHolder(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                sdk = AdSdk.VUNGLE,
                displayActivityClassNameList = listOf(
                    "com.vungle.ads.internal.ui.VungleActivity"
                ),
                adFormat = AdFormat.INTERSTITIAL,
                adNetwork = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                adCallback = null,
            )
        )
    }
}
