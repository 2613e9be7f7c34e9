/*
 * Connects a Yandex rewarded ad to the shared adapter base, with a player adapter that works on
 * the ad's JSON data. The config is held in the companion and shared by all instances; it is
 * loaded when the companion initializes and reloaded on every release. Construction passes the
 * loaded ad to onAdRendered. bindAd wraps it using the display activity names from the features
 * params, and when the ad activity appears the adapter publishes player data. The verification
 * status is always DO_NOT_WAIT.
 */
package p.haeg.mediation

import adsdk.core.mediation.YandexAdAdapter
import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class YandexRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2(
    adNetworkParams,
    createAdParams(adNetworkParams),
    false
) {

    companion object {
        var yandexConfig: YandexRewardedConfig? = null

        init {
            loadConfig()
        }

        private fun loadConfig() {
            // The safe cast stores null when the manager has no config of the Yandex rewarded
            // type.
            setConfig(
                AdConfigManager.getDefaultInstance().getAdapter(AdSdk.YANDEX, AdFormat.REWARDED) as? YandexRewardedConfig
            )
        }

        fun createAdParams(adNetworkParams: AdNetworkParams): AdConfigHolder {
            // Inside with, this refers to adNetworkParams, so createEndpoint receives the same
            // parameters that supply the event bus, scope and mediator data.
            with(adNetworkParams) {
                return AdConfigHolder(
                    FeaturesParams(
                        eventBus = eventBus,
                        coroutineScope = scope,
                        adSdk = AdSdk.YANDEX,
                        displayActivityClassNameList = listOf("com.yandex.mobile.ads.common.AdActivity"),
                        presentationAdFormat = AdFormat.REWARDED,
                        mediationSdk = mediatorExtraData.mediatorSdk,
                        adUnitId = mediatorExtraData.adUnitId,
                        playerMuter = createEndpoint(this)
                    )
                )
            }
        }

        fun createEndpoint(adNetworkParams: AdNetworkParams): PlayerViewAdapter {
            // The same reflection id selects the audio track lookup and, through its name, the
            // shared preference key for stats.
            val audioTrackId = ReflectionId.YANDEX_REWARDED_AUDIO_TRACK
            return PlayerViewAdapter(
                PlayerParams(
                    adSdk = AdSdk.YANDEX,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = audioTrackId,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = audioTrackId.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

        fun setConfig(config: YandexRewardedConfig?) {
            yandexConfig = config
        }
    }

    init {
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        return view
    }

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // When either argument is null, adWrapper keeps its previous value.
        if (adView == null || mediatorExtraData == null) {
            return
        }
        // classNameList is null when features or its params are null. The hard cast of
        // adController throws when it is null or not an AdDataExtractor.
        adWrapper = YandexAdAdapter(
            ad = adView,
            classNameList = features?.featuresParams?.displayActivityClassNameList,
            adFormat = AdFormat.REWARDED,
            mediatorExtraData = mediatorExtraData,
            extractor = adNetworkParams.adController as AdDataExtractor<Any>,
            eventBus = eventDispatcher,
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        if (activity == null) {
            return
        }
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * The argument is ignored. The result is the wrapper's data when it is a JSONObject, and null
     * otherwise or before bindAd.
     */
    override fun toJson(data: Any?): JSONObject? {
        return adWrapper?.dataHolder?.data as? JSONObject
    }

    override fun release() {
        super.release()
        // Reloading through setConfig replaces yandexConfig with the manager's current Yandex
        // rewarded entry, or null when it has none of that type.
        loadConfig()
    }

    override fun transformAd(view: Any?): Any? {
        return null
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT
}
