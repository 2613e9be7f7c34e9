/*
 * Connects Vungle rewarded ads to AdNetworkAdapter2. The companion holds one rewardedAd config
 * shared by all instances; it is loaded when the companion first initializes and reloaded after
 * each release. bindAd wraps the ad in VungleDisplayParams, and toJson reads its data holder. When
 * the ad activity shows and the config has dynamicWV settings, a poller searches the activity for
 * a WebView and attaches any it finds to verificationSession.
 */
package p.haeg.mediation

import android.app.Activity

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import org.json.JSONObject

class VungleRewardedAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createAdNetworkData(adNetworkParams), false) {

    init {
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? = view

    companion object {

        /**
         * The safe cast leaves this null when the manager has no matching config;
         * onAdActivityDisplayed then skips polling.
         */
        var rewardedAd: RewardedAdConfig2? = null

        /**
         * Runs the first time the companion is touched, which happens in the constructor call to
         * createAdNetworkData.
         */
        init {
            loadRewardedAd()
        }

        fun createAdNetworkData(adNetworkParams: AdNetworkParams): AdConfigHolder {

            val adLoader = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                adSdk = AdSdk.VUNGLE,
                displayActivityClassNameList = listOf(
                    "com.vungle.ads.internal.ui.VungleActivity"
                ),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            )

            return AdConfigHolder(adLoader)
        }

        fun loadRewardedAd() {
            rewardedAd = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.VUNGLE, AdFormat.REWARDED) as? RewardedAdConfig2
        }
    }

    /**
     * Ads are never transformed, and extractAdData returns the view unchanged.
     */
    override fun transformAd(view: Any?): Any? {
        return null;
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either argument is null, adWrapper keeps its earlier value, which can be null and
        // make toJson return null.
        if (adView == null || mediatorExtraData == null) return

        adWrapper = VungleDisplayParams(
            adReference = adView,
            adViewNameReferences = activityClassNames,
            mediatedExtractor = mediatorExtraData,
            adFormat = AdFormat.REWARDED,
            adNetworkExtractor = adNetworkParams.adController as AdDataExtractor<Any>,
            adapterReference = eventDispatcher,
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // A local copy is needed because a mutable companion property cannot be smart-cast; it
        // also keeps one config for the whole call even if release reloads it.
        val currentRewardedAd = rewardedAd
        val dynamicPoller = currentRewardedAd?.dynamicWV
        if (dynamicPoller != null) {
            // The delay, timeout and multiplier come from the config. The lambda is called to
            // search the activity, and a null WebView is ignored.
            AdViewLoader.create2(
                DynamicPollerParams(
                    dynamicPoller.initialDelayMS,
                    dynamicPoller.timeoutMS,
                    dynamicPoller.delayMultiplier,
                    adNetworkParams.scope,
                    "VungleRewardedJsonAdNetwork_dmp_pref_key",
                    "VungleRewardedJsonAdNetwork",
                ),
                { ActivityUtils.findWebView(activity) },
            ) { webView ->
                webView?.let { verificationSession.attachView(it) }
            }
        }
    }

    override fun release() {
        super.release()
        // Reloading after each release makes the next instance see the manager's current Vungle
        // config.
        VungleRewardedAdNetwork.loadRewardedAd()
    }

    /**
     * The data argument is ignored; the JSON comes from the bound wrapper.
     */
    override fun toJson(data: Any?): JSONObject? {
        return adWrapper?.dataHolder?.data as? JSONObject
    }
}
