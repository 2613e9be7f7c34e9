package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class FacebookNativeBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter2(
    adNetworkParams,
    buildController(adNetworkParams),
    true
) {
    /**
     * The ad is prepared during construction from the params' loaded ad and extra data.
     */
    init {
        initAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun prepareAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both the ad object and extra data no wrapper is made and adAdapter stays
        // unchanged.
        if (adObject == null || mediatorExtraData == null) {
            return
        }
        runSafely {
            // Any failure while building the wrapper is handled inside runSafely, so construction
            // can go on.
            adAdapter = FacebookAdWrapper(
                adObject,
                mediatorExtraData,
                adController().dataHolder() as AdDataExtractor<Any>
            )
        }
    }

    /**
     * The argument is ignored; the result comes from the wrapper's data holder, and anything not a
     * JSONObject gives null.
     */
    override fun getJsonData(data: Any): JSONObject? {
        adAdapter?.adType()?.let {
            adView?.setAdInfo(it)
        }
        val data: Any? =
            if (adAdapter != null) adAdapter!!.dataHolder()?.data else null
        return if (data is JSONObject) {
            data
        } else {
            null
        }
    }

    override fun getPlayerView(view: Any?): Void? {
        return null
    }

    override fun getViewData(view: Any?, adValue: String?): Any? {
        return adController().dataHolder()?.data
    }

    /**
     * Publishing player data after the base handling lets the player muter act on the loaded view.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        eventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    companion object {

        private fun buildController(
            adNetworkParams: AdNetworkParams,
        ): AdAdapterWrapper {
            // The activity class list is empty and the format is fixed to BANNER for native
            // banners.
            val featuresParams = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.FACEBOOK,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                buildPlayerParams(adNetworkParams)
            )
            return AdAdapterWrapper(featuresParams)
        }

        private fun buildPlayerParams(
            adNetworkParams: AdNetworkParams,
        ): FacebookPlayerMuter {
            val reflectionId = ReflectionId.FACEBOOK_NATIVE_BANNER_PLAYER
            return FacebookPlayerMuter(
                PlayerParams(
                    sdk = AdSdk.FACEBOOK,
                    adFormatType = AdFormat.BANNER,
                    dataType = AdDataType.JSON,
                    scope = adNetworkParams.scope,
                    reflectionId = reflectionId,
                    cpuDispatcher = Dispatchers.Default,
                    uiDispatcher = Dispatchers.Main,
                    tag = reflectionId.name,
                    adOwner = PlayerConfigOwner.AD
                )
            )
        }

    }
}
