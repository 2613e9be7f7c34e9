/*
 * Connects a Unity Ads interstitial to the shared adapter base and tells Unity when a show ends.
 * The config is held in the companion and shared by all instances; it is loaded when the companion
 * initializes and reloaded on every release. Construction passes the loaded ad to onAdRendered,
 * and bindAd wraps it for impressions. When the ad activity appears, the adapter publishes player
 * data and schedules a JSON WebView extraction from that activity. Closing the ad and exceeding
 * the allowed duration both notify Unity of show completion before the base class handles the
 * event.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class UnityInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2(
    adNetworkParams,
    createAdParams(adNetworkParams),
    false
), UnityAdsShowListener {

    companion object {
        var unityConfig: UnityInterstitialConfig? = null

        init {
            loadConfig()
        }

        fun loadConfig() {
            // The safe cast leaves unityConfig null when the manager has no config of this type,
            // and reportDisplayed then falls back to a jsonMD of 0.
            unityConfig =
                AdConfigManager.getDefaultInstance().getAdapter(
                    AdSdk.UNITY,
                    AdFormat.INTERSTITIAL
                ) as? UnityInterstitialConfig
        }

        fun createAdParams(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.UNITY,
                    listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                    ),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    createPlayerParams(adNetworkParams)
                )
            )
        }

        /**
         * The fallback player works on MRAID data, extracting on Dispatchers.Default and calling
         * back on Dispatchers.Main.
         */
        fun createPlayerParams(adNetworkParams: AdNetworkParams): AdCallback {
            return PlayerFallbackAdapter(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.INTERSTITIAL,
                    AdDataType.MRAID,
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }
    }

    init {
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        return view
    }

    /**
     * Delegates to handleLoadTimeout, which calls super.onDurationExceeded directly so that this
     * override is not entered again.
     */
    override fun onDurationExceeded(timeout: Long?) {
        handleLoadTimeout(timeout)
    }

    /**
     * Tells Unity the show completed for this placement before the base class handles the timeout.
     */
    fun handleLoadTimeout(limitTimeout: Long?) {
        notifyShowComplete(adNetworkParams.mediatorExtraData.networkUnitId)
        super.onDurationExceeded(limitTimeout)
    }

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // When either argument is null, adWrapper keeps its previous value. The safe cast below
        // passes null when adController is not an AdDataExtractor.
        if (adView == null || mediatorExtraData == null) {
            return
        }
        adWrapper = InterstitialImpression(
            adView,
            activityClassNames,
            mediatorExtraData,
            adNetworkParams.adController as? AdDataExtractor<Any>,
            eventDispatcher,
            adNetworkParams.adFlag
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Player data is published before the WebView extraction is scheduled, and both use the
        // displayed activity.
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        reportDisplayed(activity)
    }

    /**
     * The argument is ignored. The result is the wrapper's held data when it is a JSONObject, and
     * null otherwise, including before bindAd sets adWrapper.
     */
    override fun toJson(data: Any?): JSONObject? {
        return adWrapper?.getDataHolder()?.getData() as? JSONObject
    }

    override fun release() {
        super.release()
        // Reloading after release gives later instances the config manager's current Unity
        // interstitial entry, or null.
        loadConfig()
    }

    override fun transformAd(view: Any?): Any? {
        return null
    }

    override fun onAdClosed() {
        notifyShowComplete(adNetworkParams.mediatorExtraData.networkUnitId)
        super.onAdClosed()
    }

    fun reportDisplayed(from: Any?) {
        if(from == null) return

        closeTracker.scheduleExtraction(
            WebViewExtractionRequest(
                adNetworkParams.scope,
                ReflectionId.UNITY_INTERSTITIAL_JSON_WEBVIEW,
                from,
                unityConfig?.wvConfig?.jsonMD ?: 0,
                verificationSession,
                UnityInterstitialAdapter::class.java,
                ::onAdDisplayed.name,
            )
        )

    }

}
