/*
 * Interstitial handler on BaseBannerAdNetwork whose companion builds the config passed to the base
 * constructor. That config holds the params' event bus, scope and ids, two display activity class
 * names, and a player muter wrapping PlayerParams. init passes the loaded ad and extra data to the
 * base handleAdResult. bindAd creates the ad adapter only when the ad, the extra data and a
 * ReflectionMetaDataExtractor are all present. When the activity is ready, base handling runs
 * first, then ON_AD_PLAYER_DATA_READY is published with the activity.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class InterstitialPlayerAdapter(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    AdConfigFactory.createConfig(adNetworkParams),
    false
) {

    /**
     * Called from the constructor's superclass arguments, so these functions run before the
     * instance exists and can use only the params passed in.
     */
    companion object AdConfigFactory {

        /**
         * Activity class names that display tracking watches for; each call returns a new list.
         */
        fun getDisplayActivityClasses(): List<String> {
            return listOf("sg.bigo.ads.api.AdActivity", "sg.bigo.ads.api.CompanionAdActivity")
        }

        fun createConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.BIGO_ADS,
                    displayActivityClassNameList = getDisplayActivityClasses(),
                    adFormat = AdFormat.INTERSTITIAL,
                    networkSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    requestId = adNetworkParams.mediatorExtraData.requestId,
                    mediaParams = createPlayerData(adNetworkParams)
                )
            )
        }

        /**
         * One reflectionId supplies both the field and the logger name, so the two always match.
         * Dispatchers.Default is passed as dispatcherIo.
         */
        fun createPlayerData(adNetworkParams: AdNetworkParams): BigoPlayerMuter {
            val reflectionId = ReflectionId.BIGO_INTERSTITIAL_MEDIA
            return PlayerParams(
                adSdk = AdSdk.BIGO_ADS,
                adFormat = AdFormat.INTERSTITIAL,
                adType = AdDataType.VAST,
                scope = adNetworkParams.scope,
                field = reflectionId,
                dispatcherIo = Dispatchers.Default,
                dispatcherMain = Dispatchers.Main,
                adLoggerName = reflectionId.name,
                ownerType = PlayerConfigOwner.AD
            ).run { BigoPlayerMuter(this) }
        }
    }

    init {
        // Runs after the base class is initialized, with the loaded ad and mediator data from the
        // params.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adObject: Any?, adData: MediatorExtraData?) {
        adObject?.let { ad ->
            adData?.let { extraData ->
                (networkParams().metaDataExtractor as? ReflectionMetaDataExtractor)?.let {
                    adAdapter = BigoAdAdapter(
                        ad = ad,
                        displayActivityClassNames = configHolder()?.featuresParams()?.displayActivityClassNameList,
                        adFormat = AdFormat.INTERSTITIAL,
                        data = extraData,
                        metaDataExtractor = it,
                        eventBus = eventBus()
                    )
                }
            }
        }
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onActivityReady(activity: Activity) {
        // super runs first, so base handling of the activity precedes the event.
        super.onActivityReady(activity)
        eventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onAdDisplayed(ad: Any?) {
        handleAdDisplay(ad)
    }
}
