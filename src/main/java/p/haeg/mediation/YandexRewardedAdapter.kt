package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Adapter for Yandex rewarded ads; the shared config lives in the companion.
 */
internal class YandexRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2(
    adNetworkParams,
    createAdParams(adNetworkParams),
    false
) {

    companion object {
        /**
         * Shared by every instance; reloaded on each release().
         */
        var yandexConfig: YandexRewardedConfig? = null

        init {
            loadConfig()
        }

        /**
         * A safe cast, so a config of another type leaves yandexConfig null instead of throwing.
         */
        private fun loadConfig() {
            setConfig(
                AdConfigManager.getDefaultInstance().getAdapter(AdSdk.YANDEX, AdFormat.REWARDED) as? YandexRewardedConfig
            )
        }

        fun createAdParams(adNetworkParams: AdNetworkParams): AdAdapterWrapper {
            with(adNetworkParams) {
                return AdAdapterWrapper(
                    FeaturesParams(
                        eventBus = eventBus,
                        scope = scope,
                        sdk = AdSdk.YANDEX,
                        displayActivityClassNameList = listOf("com.yandex.mobile.ads.common.AdActivity"),
                        adFormat = AdFormat.REWARDED,
                        mediatorSdk = mediatorExtraData.mediatorSdk,
                        adUnitId = mediatorExtraData.adUnitId,
                        defaultDataProvider = createEndpoint(this)
                    )
                )
            }
        }

        /**
         * The audio-track reflection id is used both as the pointer and, through its name, as the
         * SDK tag.
         */
        fun createEndpoint(adNetworkParams: AdNetworkParams): PlayerViewAdapter {
            val audioTrackId = ReflectionId.YANDEX_REWARDED_AUDIO_TRACK
            return PlayerViewAdapter(
                PlayerParams(
                    sdk = AdSdk.YANDEX,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.JSON,
                    scope = adNetworkParams.scope,
                    pointerType = audioTrackId,
                    computationContext = Dispatchers.Default,
                    uiContext = Dispatchers.Main,
                    sdkTag = audioTrackId.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

        fun setConfig(config: YandexRewardedConfig?) {
            yandexConfig = config
        }
    }

    /**
     * Runs after the super-constructor, so the companion parameters are already built.
     */
    init {
        initAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun wrapView(view: Any?, adContent: String?): Any? {
        return view
    }

    override fun onViewReady(view: Any?) {
        prepareView(view)
    }

    /**
     * With no view or no mediator data, no handler is created and adHandler keeps its previous
     * value.
     */
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) {
            return
        }
        adHandler = AdPresenter(
            adView = adView,
            displayActivityClassNameList = adAdapterWrapper?.featuresParams?.displayActivityClassNameList,
            adFormat = AdFormat.REWARDED,
            mediatorExtraData = mediatorExtraData,
            adDataExtractor = adController.getAdDataHolder() as AdDataExtractor<Any>,
            eventBus = eventBus,
        )
    }

    /**
     * The base class always receives the call; the player-data event is published only for a
     * non-null activity.
     */
    override fun onActivityReady(activity: Activity?) {
        super.onActivityReady(activity)
        if (activity == null) {
            return
        }
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun getAdData(data: Any): JSONObject? {
        return adHandler?.adDataHolder?.data as? JSONObject
    }

    /**
     * Reloads the shared config so the next instance sees the current remote values.
     */
    override fun release() {
        super.release()
        loadConfig()
    }

    override fun extractInfo(view: Any?): Any? {
        return null
    }

    /**
     * Verification of this format is not waited for.
     */
    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT
}
