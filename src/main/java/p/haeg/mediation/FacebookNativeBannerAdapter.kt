/*
 * Adapts Facebook native banner ads to AdNetworkAdapter2. The companion builds an AdConfigHolder
 * whose features and player params are fixed to Facebook, banner format and JSON data, and passes
 * it to the superclass. init then handles the already-loaded ad at once. bindAd wraps the ad in
 * FacebookAdWrapper, toJson exposes the wrapper's JSON data, and onAdLoaded also publishes
 * ON_AD_PLAYER_DATA_READY.
 */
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
    init {
        // Runs during construction, using the ad and mediator data already held in
        // adNetworkParams.
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Binding needs both the ad and the mediator data; if either is missing, adWrapper keeps
        // its earlier value.
        if (adObject == null || mediatorExtraData == null) {
            return
        }
        runSafely {
            // The cast requires adNetworkParams.adController to be an AdDataExtractor.
            adWrapper = FacebookAdWrapper(
                adObject,
                mediatorExtraData,
                adNetworkParams.adController as AdDataExtractor<Any>
            )
        }
    }

    /**
     * Ignores its argument; it returns the wrapper's data only when that data is a JSONObject, and
     * null otherwise or when no wrapper is bound.
     */
    override fun toJson(data: Any?): JSONObject? {
        val data: Any? =
            if (adWrapper != null) adWrapper!!.dataHolder?.data else null
        return if (data is JSONObject) {
            data
        } else {
            null
        }
    }

    override fun transformAd(view: Any?): Any? {
        return null
    }

    override fun extractAdData(view: Any?, adValue: String?): Any? {
        return adNetworkParams.adController?.data
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Published after the superclass handling, with the same view as payload.
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    companion object {

        private fun buildController(
            adNetworkParams: AdNetworkParams,
        ): AdConfigHolder {
            // No display activity classes are given; the mediator SDK and ad unit id come from the
            // mediator extra data.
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
            return AdConfigHolder(featuresParams)
        }

        private fun buildPlayerParams(
            adNetworkParams: AdNetworkParams,
        ): MediaPlayerHolder {
            // One id serves both as the reflection lookup key and as the shared-preferences key
            // for stats.
            val reflectionId = ReflectionId.FACEBOOK_NATIVE_BANNER_PLAYER
            return MediaPlayerHolder(
                PlayerParams(
                    adSdk = AdSdk.FACEBOOK,
                    adFormat = AdFormat.BANNER,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = reflectionId,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = reflectionId.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

    }
}
