/*
 * Connects an AdColony ad, declared here with the rewarded format, to the base adapter and
 * inspects it once shown. Construction loads the rewarded config and passes the already loaded ad
 * to handleAdResult, and bindAd wraps the ad with a creative id reader built from that config.
 * onAdShown resolves an inner object from the shown view through reflection. It then polls for a
 * WebView inside that object and attaches the result to adBlockController.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class AdColonyInterstitialAdapter2(
    adNetworkParams: AdNetworkParams,
) : BaseBannerAdNetwork(
    adNetworkParams,
    createAdParams(adNetworkParams),
    false
) {

    companion object {

        /**
         * The feature parameters name the AdColony interstitial activity as the display activity
         * and take the mediator SDK and ad unit id from the mediator extra data.
         */
        private fun createAdParams(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.ADCOLONY,
                    listOf("com.adcolony.sdk.AdColonyInterstitialActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }

    private lateinit var config: RewardedJsonWrapper

    /**
     * loadConfig must run before handleAdResult because bindAd and onAdShown read config, and
     * reading a lateinit property before it is assigned throws.
     */
    init {
        loadConfig()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    fun loadConfig() {
        // The hard cast throws when the manager returns null or another type, so construction
        // fails instead of leaving config unset.
        config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.REWARDED) as RewardedJsonWrapper
    }

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)


        val extractedView = ReflectionUtils3.resolve(
            AdColonyInterstitial::class.java,
            view,
            config.adConfig.md
        )

        // When no inner object is resolved, no polling starts and nothing is reported.
        if(extractedView!= null) {
            val startTime = System.currentTimeMillis()
            // The poller's initial delay, timeout and delay multiplier come from the config's
            // dynamic poller section. content is the lookup given to the poller, and callback
            // receives its result.
            val pollerConfig = config.dynamicPollerConfig
            AdViewLoader.create2(
                DynamicPollerParams(
                    pollerConfig.initialDelayMS,
                    pollerConfig.timeoutMS,
                    pollerConfig.delayMultiplier,
                    adNetworkParams.scope,
                    "x0",
                    "Adcolony Webview"
                ),
                content = {
                    ReflectionUtils3.resolve(
                        ReflectionId.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        extractedView,
                        config.webViewConfig.md
                    )
                },
                callback = { adNeworkView ->
                    adBlockController.attachView(adNeworkView)
                    if(adNeworkView == null) {
                        // A null result is still passed to attachView first. Only then is the
                        // missing WebView reported, with the web view md converted to an Int.
                        closeTracker.reportMissingWebView(
                            from = extractedView,
                            md = config.webViewConfig.md.toInt(),
                            adNetworkClass = AdColonyInterstitialAdapter2::class.java,
                            functionName = ::onAdDisplayed.name,
                            duration = startTime - System.currentTimeMillis()
                        )
                    }
                }
            )
        }

    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adAdapter = AdColonyAdWrapper(
            adView,
            activityClassNames,
            mediatorExtraData,
            AdCreativeIdReader(
                ReflectionId.ADCOLONY_REWARDED_DATA,
                config
            ),
            eventDispatcher
        )
    }

    override fun release() {
        super.release()
    }

    /**
     * This does not call super. It marks the ad as not verified at load with reason
     * AD_VALIDATED_ON_DISPLAY, and a null eventsBridge skips the report.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        adNetworkParams.eventsBridge?.onAdNotVerified(
            adNetworkParams.mediatorExtraData.adObjectIfAlive,
            AdFormat.REWARDED,
            AdSdk.ADCOLONY,
            adNetworkParams.mediatorExtraData.adUnitId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.publisherEvents
        )
    }

}
