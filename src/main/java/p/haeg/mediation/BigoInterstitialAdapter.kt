/*
 * Adapts a Bigo Ads interstitial to the shared adapter base. The companion builds an
 * AdConfigHolder from the params, naming the Bigo SDK, the interstitial format, two Bigo activity
 * class names and a BigoPlayerMuter, and hands it to the superclass constructor. Construction at
 * once reports the loaded ad through onRewardGranted's sibling onAdRendered; bindAd later wraps
 * the view in a BigoAdAdapter when both a view and mediator data are present. Ad data and JSON
 * both come from the ad controller rather than from the method arguments.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class BigoInterstitialAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter2(adNetworkParams, createAdConfig(adNetworkParams), false) {
    init {
        // Runs during construction, so the base class gets the loaded ad as soon as the adapter
        // exists; null is passed as the third argument.
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(view: Any?, adContent: String?) = adNetworkParams.adController?.data



    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            // The cast gives null when there is no controller or it is not an AdDataExtractor;
            // then no wrapper is built and adWrapper keeps its earlier value.
            val dataExtractor = adNetworkParams.adController as? AdDataExtractor<Any>
            dataExtractor?.let {
                val activityClasses = activityClassNames
                adWrapper = BigoAdAdapter(adView, activityClasses, AdFormat.INTERSTITIAL, mediatorExtraData, it, eventDispatcher)
            }
        }
    }

    /**
     * No transformation is done: every view maps to null.
     */
    override fun transformAd(view: Any?): Any? = null

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Published after the base handling, with the shown activity as the payload.
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun toJson(data: Any?) : JSONObject? {
        val data = adNetworkParams.adController?.data
        // Only a JSONObject payload is returned; data of any other type, or no data, yields null.
        val jsonObject = if (data is JSONObject) data else null
        return jsonObject
    }

    companion object {
        /**
         * These names are passed as displayActivityClassNameList in the features built by
         * createAdConfig.
         */
        fun getActivityClassNames() = listOf(
            "sg.bigo.ads.api.AdActivity",
            "sg.bigo.ads.api.CompanionAdActivity"
        )

        fun createAdConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope

            val features = FeaturesParams(
                eventBus = eventBus,
                coroutineScope = scope,
                adSdk = AdSdk.BIGO_ADS,
                displayActivityClassNameList = getActivityClassNames(),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = createPlayerConfig(adNetworkParams)
            )

            return AdConfigHolder(features)
        }

        /**
         * Player extraction runs on Dispatchers.Default and callbacks on Main; the reflection id's
         * enum name also serves as the shared-preferences key for stats.
         */
        fun createPlayerConfig(adNetworkParams: AdNetworkParams): BigoPlayerMuter {
            return BigoPlayerMuter(
                PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.BIGO_INTERSTITIAL_MEDIA,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = ReflectionId.BIGO_INTERSTITIAL_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }
}
