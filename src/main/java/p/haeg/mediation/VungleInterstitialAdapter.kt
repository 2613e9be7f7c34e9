/*
 * Adapts a Vungle interstitial to AdNetworkAdapter2, lists VungleActivity as its display activity
 * and renders the loaded ad during construction. bindAd wraps the ad in VungleDisplayParams, and
 * toJson later reads that wrapper's JSON. When the display activity appears, a poller built from
 * the shared dynamicWV settings looks for a WebView in that activity and attaches any one it finds
 * to the verification session. The shared config lives in the companion. It is loaded on first use
 * and can be reloaded through updateConfig or replaced through setConfig.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class VungleInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createInterstitialParams(adNetworkParams), false) {

    init {
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun transformAd(view: Any?): Any? = null


    override fun extractAdData(view: Any?, adContent: String?) = view

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either argument is null, the previous wrapper stays in place.
        if (adView == null || mediatorExtraData == null) return
        // A controller that is not a VungleMetaDataExtractor makes the cast below throw.
        adWrapper = VungleDisplayParams(
            adView,
            activityClassNames,
            mediatorExtraData,
            AdFormat.REWARDED,
            adNetworkParams.adController as VungleMetaDataExtractor,
            eventDispatcher
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // With no shared config or no dynamicWV section, no WebView polling starts.
        val config = sharedConfig?.dynamicWV ?: return
        // Delay, timeout and multiplier come straight from dynamicWV, and the callback attaches
        // only a non-null WebView.
        AdViewLoader.create2(
            DynamicPollerParams(
                initialDelay = config.initialDelayMS,
                timeoutMillis = config.timeoutMS,
                delayMultiplier = config.delayMultiplier,
                scope = adNetworkParams.scope,
                cacheKey = "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                tag = "VungleInterstitialJsonAdNetwork"
            ),
            content = { ActivityUtils.findWebView(activity) },
            callback = { webView ->
                webView?.let { verificationSession.attachView(it) }
            }
        )
    }

    override fun toJson(data: Any?): JSONObject? {
        // The data argument is ignored, and null comes back when there is no wrapper or its data
        // is not a JSONObject.
        return adWrapper?.dataHolder?.data as? JSONObject
    }

    /**
     * The reload replaces the companion config, so the change reaches every instance.
     */
    fun updateConfig() {
        loadConfig()
    }

    companion object {
        private var sharedConfig: VungleInterstitialConfig? = null

        init {
            VungleInterstitialAdapter.loadConfig()
        }

        private fun loadConfig() {
            val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL)
            // The safe cast turns a missing or differently typed config into null, which turns off
            // the polling in onAdActivityDisplayed.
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
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.VUNGLE,
                displayActivityClassNameList = listOf(
                    "com.vungle.ads.internal.ui.VungleActivity"
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            )
        )
    }
}
